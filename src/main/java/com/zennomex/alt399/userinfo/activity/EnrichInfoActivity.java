/*
 * Lets the cached user edit nickname, email, city and birthday and change the avatar, then sends
 * these through a UserInfoDto whose answers come back to this activity as its delegate. initView
 * fills the form from the AltUserCache user model and, only when one exists, runs init, which
 * creates the UserInfoDto, sets up the image loader and shows the current avatar. An avatar change
 * takes three steps: a camera or gallery pick returns to onActivityResult, the compressed image is
 * sent by uploadImage, and a "0000" upload answer triggers setAvatar with the returned MD5.
 * modelDidFinishLoad tells these answers apart by the model's tag. After a successful save the
 * cache is updated, and a first login ("1") moves on to UserSortNoActivity while any other user
 * closes the screen.
 */
package com.zennomex.alt399.userinfo.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.util.ImageUtil;
import com.zennomex.alt399.common.util.MD5Utils;
import com.zennomex.alt399.common.widget.DatePickerDialog;
import com.zennomex.alt399.jpush.setting.JPushSetting;
import com.zennomex.alt399.login.activity.UserSortNoActivity;
import com.zennomex.alt399.login.model.McUserModel;
import com.zennomex.alt399.userinfo.model.EnrichUserInfoResponeModel;
import com.zennomex.alt399.userinfo.model.SetAvatarResponeModel;
import com.zennomex.alt399.userinfo.model.UploadAvatarResponeModel;
import com.zennomex.alt399.userinfo.model.UserInfoDto;
import com.zennomex.alt399.userinfo.view.ConfirmChoosePhotoDialog;
import com.zennomex.alt399.util.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.melmerel.ttframework.TTModelDelegate;

import thirdpart.imageherlper.ImgFormate;

/**
 * Acts both as the click listener for every tappable view in the form and as the delegate that
 * receives each UserInfoDto result.
 */
public class EnrichInfoActivity extends CommonActivity implements
        View.OnClickListener, TTModelDelegate<UserInfoDto> {
    private LinearLayout mBackLinearLayout;
    private Button mSubmitButton;
    private TextView mUserNameTextView;
    private EditText mNicknameEditText;
    private EditText mEmailEditText;
    private EditText mCityEditText;
    private EditText mBrithdayEditText;
    private UserInfoDto mUserInfoDto;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView mUserAvatarImageView;
    private LinearLayout mNextLinearLayout;
    private Bitmap bm;
    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult; the
     * two values must stay different, or a gallery result would be read as a camera result.
     */
    private int IMAGE_CAPTURE = 128;
    private int ACTION_GET_CONTENT = 127;
    /**
     * Birthday in "yyyyMMdd" form, filled from the cache in initView or by the date picker, then
     * sent and cached exactly as held here.
     */
    private String mBirthday;
    /**
     * MediaStore entry the camera writes into; set in camera(), kept across recreation, and read
     * back in the IMAGE_CAPTURE branch because the camera's result intent is not used for the
     * picture.
     */
    Uri photoUri;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_enrichinfo);

        mUserNameTextView = (TextView) findViewById(R.id.tv_user_name);
        mNicknameEditText = (EditText) findViewById(R.id.et_nick_name);
        mEmailEditText = (EditText) findViewById(R.id.et_email);
        mCityEditText = (EditText) findViewById(R.id.et_city);
        mBrithdayEditText = (EditText) findViewById(R.id.et_birthday);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        mUserAvatarImageView = (ImageView) findViewById(R.id.iv_user_avatar);
        mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
        mNextLinearLayout = (LinearLayout) findViewById(R.id.ll_next);

        mSubmitButton.setOnClickListener(this);
        mUserAvatarImageView.setOnClickListener(this);
        mBackLinearLayout.setOnClickListener(this);
        mBrithdayEditText.setOnClickListener(this);
        mNextLinearLayout.setOnClickListener(this);

        // Every form field and the init call depend on a cached user model; with none, the fields
        // keep their layout defaults.
        if (AltUserCache.shareInstance().getUserModel() != null) {
            mUserNameTextView.setText(AltUserCache.shareInstance()
                    .getUserModel().getName());

            mNicknameEditText.setText(AltUserCache.shareInstance()
                    .getUserModel().getNickName());

            mEmailEditText.setText(AltUserCache.shareInstance().getUserModel()
                    .getEmail());

            mCityEditText.setText(AltUserCache.shareInstance().getUserModel()
                    .getCity());

            // The birthday is kept as compact "yyyyMMdd" text in mBirthday and shown as
            // "yyyy-MM-dd". For example "19900215" is shown as "1990-02-15". A stored value
            // shorter than eight characters would make substring throw.
            mBirthday = AltUserCache
                    .shareInstance()
                    .getUserModel()
                    .getBirthday()
                    .trim();

            if (!TextUtils.isEmpty(mBirthday))
                mBrithdayEditText.setText(mBirthday.substring(0, 4) + "-"
                        + mBirthday.substring(4, 6) + "-"
                        + mBirthday.substring(6, 8));

            // Puts the cursor at the end of the prefilled nickname so typing continues after the
            // existing text.
            Editable etext = mNicknameEditText.getText();
            Selection.setSelection(etext, etext.length());
            // mUserInfoDto is created only here, so when no user is cached a submit click sends
            // nothing.
            init();
        }
    }

    /**
     * Must run after the views are found, because setUserAvatarImage draws into
     * mUserAvatarImageView using the imageLoader and options set up here.
     */
    private void init() {
        mUserInfoDto = new UserInfoDto();
        mUserInfoDto.addDelegate(this);

        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader instance is initialised with a default configuration before its
        // first displayImage call in setUserAvatarImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Avatars loaded from a URL are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();

        setUserAvatarImage();

        // The next link is made visible only when the cached first-login flag equals the string
        // "1".
        if (AltUserCache.shareInstance().getUserModel().getIsFirstLogin()
                .equals("1")) {
            mNextLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_submit:
                if (mUserInfoDto == null) {
                    break;
                }
                // Mobile phone and sex come from the cache rather than the form, and mBirthday is
                // sent in "yyyyMMdd" form. The empty strings fill parameters this screen does not
                // edit.
                mUserInfoDto.enrichUserinfo(
                        "",
                        mNicknameEditText.getText().toString().trim(),
                        AltUserCache.shareInstance().getUserModel()
                                .getMobilePhone(),
                        mEmailEditText.getText().toString().trim(),
                        AltUserCache.shareInstance().getUserModel().getSex(),
                        mCityEditText.getText().toString().trim(), mBirthday, "",
                        "");
                break;
            case R.id.ll_next:
                // The flag is checked again on click, so the link starts UserSortNoActivity only
                // during a first login.
                if (AltUserCache.shareInstance().getUserModel().getIsFirstLogin()
                        .equals("1")) {
                    Intent intent = new Intent(this, UserSortNoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_user_avatar:
                // The photo dialog reports the user's choice through a listener registered
                // statically on ConfirmChoosePhotoDialog before show; each avatar tap registers a
                // fresh listener.
                ConfirmChoosePhotoDialog.DlgListener listener = new ConfirmChoosePhotoDialog.DlgListener() {
                    @Override
                    public void camera() {
                        Intent getImageByCamera = new Intent(
                                "android.media.action.IMAGE_CAPTURE");

                        // The new MediaStore image entry is titled with the current time in
                        // yyyy_MM_dd_HH_mm_ss form, and EXTRA_OUTPUT tells the camera to write its
                        // photo into that entry.
                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                        String filename = timeStampFormat.format(new Date());
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, filename);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(getImageByCamera, IMAGE_CAPTURE);
                    }

                    @Override
                    public void gallery() {
                        // Any app offering image content can answer; its picked URI comes back in
                        // the result intent under ACTION_GET_CONTENT.
                        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                        getImage.setType("image/*");
                        startActivityForResult(getImage, ACTION_GET_CONTENT);
                    }

                };
                ConfirmChoosePhotoDialog
                        .registerListener(listener);
                ConfirmChoosePhotoDialog mConfirmChoosePhotoDialog = new ConfirmChoosePhotoDialog(
                        EnrichInfoActivity.this);
                mConfirmChoosePhotoDialog.show();
                break;
            case R.id.et_birthday:

                DatePickerDialog.PickTimeListener pickTimeListener = new DatePickerDialog.PickTimeListener() {

                    public boolean set(String time) {
                        // The picker text is reduced to digits by dropping dashes, spaces and
                        // colons and parsed as yyyyMMddHHmm; for example "1990-02-15 08:30"
                        // becomes "199002150830", which stores "19900215" in mBirthday and shows
                        // "1990-02-15".
                        String newTime = time.replaceAll("-", "")
                                .replaceAll(" ", "").replaceAll(":", "");
                        Log.e("399", newTime);
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyyMMddHHmm");
                        SimpleDateFormat storedFormat = new SimpleDateFormat(
                                "yyyyMMdd");
                        SimpleDateFormat shownFormat = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        try {

                            Date date = format.parse(newTime);
                            mBirthday = storedFormat.format(date);
                            mBrithdayEditText.setText(shownFormat.format(date));
                            return true;
                        } catch (Exception e) {
                            showToast("选择时间失败");
                            return false;
                        }
                    }

                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        EnrichInfoActivity.this);
                // Only a date is offered, and the listener is registered statically before show,
                // in the same way as the photo dialog.
                datePickerDialog.hidderHourAndMinute();
                DatePickerDialog.registerListener(pickTimeListener);
                datePickerDialog.show();
                break;
        }
    }

    /**
     * The camera's target is kept across a recreation of this activity, so the photo can still be
     * read back when the camera returns.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "photoUri" must match the one read in onRestoreInstanceState.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the camera target saved in onSaveInstanceState so the IMAGE_CAPTURE branch
        // can still read the photo.
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    /**
     * Turns a finished camera or gallery pick into a compressed image, shows it in the avatar view
     * and starts the upload; errors end in a toast rather than propagating.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            ContentResolver cr = this.getContentResolver();
            // Cancelled or failed picks return before any request code is examined, so the inner
            // RESULT_OK and RESULT_CANCELED checks for the camera branch never change the outcome.
            if (resultCode != RESULT_OK) {
                return;
            } else if (requestCode == ACTION_GET_CONTENT) {
                if (imageReturnedIntent != null) {
                    try {
                        byte[] fileBytes;
                        Uri originalUri = imageReturnedIntent.getData();
                        // The picked content is read fully into memory through the content
                        // resolver before any decoding.
                        fileBytes = ImageUtil.readStream(cr.openInputStream(Uri
                                .parse(originalUri.toString())));
                        // Gallery picks have no usable file name, so the upload is named with the
                        // current time in yyyyMMddHHmmss form plus ".jpg".
                        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        String fileName = timeStampFormat.format(new Date())
                                + ".jpg";
                        // A URI ending in "gif" is refused with a toast; any other URI is decoded
                        // as an image.
                        if (!originalUri.toString().endsWith("gif")) {
                            // Two results come from the same bytes: a bitmap used for display and
                            // for the MD5, and the byte array produced by the 50 * 1000 overload,
                            // which is what gets uploaded.
                            Bitmap bitmap = ImageUtil.CompressBytes(fileBytes, fileName);
                            fileBytes = ImageUtil.CompressBytes(fileBytes, 50 * 1000,
                                    fileName);
                            Log.e("399", "文件大小 " + fileBytes.length);
                            mUserAvatarImageView.setImageBitmap(bitmap);
                            submitUploadImage(bitmap, fileBytes,
                                    fileName);

                        } else {
                            showToast("请选择正确的图片格式！");
                        }

                    } catch (Exception e) {
                        showToast("获取相册图片失败");
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == IMAGE_CAPTURE) {
                if (resultCode == RESULT_OK) {
                    if (resultCode == RESULT_CANCELED) {
                        return;
                    }
                    // The camera path takes the file path from the MediaStore DATA column of
                    // photoUri and uses it as the upload name instead of a timestamp.
                    Uri originalUri = photoUri;
                    try {
                        Uri localUri = Uri.parse(originalUri.toString());
                        Cursor cursor = null;
                        String imgPath;
                        try {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            cursor = getContentResolver().query(localUri, proj, null, null, null);
                            int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                            cursor.moveToFirst();
                            imgPath = cursor.getString(actual_image_column_index);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // The photo the camera wrote is read from photoUri and compressed the same
                        // way as a gallery pick.
                        byte[] fileBytes = ImageUtil.readStream(getContentResolver().openInputStream(localUri));
                        Bitmap bitmap = ImageUtil.CompressBytes(fileBytes, imgPath);
                        fileBytes = ImageUtil.CompressBytes(fileBytes, 50 * 1000, imgPath);
                        mUserAvatarImageView.setImageBitmap(bitmap);
                        submitUploadImage(bitmap, fileBytes, imgPath);
                    } catch (Exception e) {
                        showToast("获取照片失败");

                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e1) {
            Log.e("399", e1.toString());
            showToast("选择图片错误!");
        }
    }

    /**
     * Uploads the compressed bytes keyed by fileName under the API name "fs.file.upload", added to
     * the common parameters. The md5 parameter is computed from the bitmap's stream, not from the
     * uploaded bytes.
     */
    public void submitUploadImage(Bitmap bm, byte[] file, String fileName) {

        InputStream is = ImgFormate.getInstance().bitmapToInputStream(bm);
        HashMap<String, Object> files = new HashMap<String, Object>();
        files.put(fileName, file);
        String md5 = MD5Utils.getMD5(is);
        HashMap parameters = AppUtil.getCommonParams();
        parameters.put("md5", md5);
        parameters.put("apiName", "fs.file.upload");

        try {
            mUserInfoDto.uploadImage(parameters, files);
            // The loading indicator is shown only after uploadImage returns without throwing. It
            // is hidden once setAvatar answers, on upload failure, or on error.
            showLoading();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void modelDidStartLoad(UserInfoDto model) {
    }

    /**
     * One callback serves all three requests; each branch checks the model's tag, so only the
     * branch matching the finished request runs.
     */
    @Override
    public void modelDidFinishLoad(UserInfoDto model) {
        if (model.tag.equals("enrichUserinfo")) {
            EnrichUserInfoResponeModel mEnrichUserInfoResponeModel = model.mEnrichUserInfoResponeModel;
            // Cache updates use the current form text and mBirthday, not the values that were sent,
            // so edits made while the request was in flight get cached.
            if (mEnrichUserInfoResponeModel.code.equalsIgnoreCase("0000")) {
                // The trimmed nickname also becomes the push tag before the cache fields are set.
                JPushSetting.getInstance().setTag(
                        mNicknameEditText.getText().toString().trim());

                AltUserCache.shareInstance().setNickName(
                        mNicknameEditText.getText().toString().trim());

                AltUserCache.shareInstance().setEmail(
                        mEmailEditText.getText().toString().trim());

                AltUserCache.shareInstance().setCity(
                        mCityEditText.getText().toString().trim());

                AltUserCache.shareInstance().setBrithday(
                        mBirthday);

                AltUserCache.shareInstance().setUserModel(
                        AltUserCache.shareInstance().getUserModel());
                showToast(mEnrichUserInfoResponeModel.desc);

                // Same first-login rule as the next link: a first login moves on to
                // UserSortNoActivity, while any other user closes this screen.
                if (AltUserCache.shareInstance().getUserModel().getIsFirstLogin()
                        .equals("1")) {
                    Intent intent = new Intent(this, UserSortNoActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            } else {
                showToast(mEnrichUserInfoResponeModel.desc);
            }
        }

        if (model.tag.equals("setAvatar")) {

            SetAvatarResponeModel mSetAvatarResponeModel = model.mSetAvatarResponeModel;
            // The loading indicator is hidden on success and on a failure code alike.
            if (mSetAvatarResponeModel.code.equalsIgnoreCase("0000")) {

                // The server's avatar URL and MD5 replace the cached ones; the avatar on screen is
                // already the local bitmap set in onActivityResult.
                AltUserCache
                        .shareInstance()
                        .getUserModel()
                        .setHeadPicUrl(
                                mSetAvatarResponeModel.retData.getAvatarUrl());
                AltUserCache
                        .shareInstance()
                        .getUserModel()
                        .setHeadPicMD5(
                                mSetAvatarResponeModel.retData.getAvatarMd5());
                AltUserCache.shareInstance().setUserModel(
                        AltUserCache.shareInstance().getUserModel());
                showToast(mSetAvatarResponeModel.desc);
                hiddenLoading();
            } else {
                hiddenLoading();
                showToast(mSetAvatarResponeModel.desc);
            }
        }
        if (model.tag.equals("uploadImage")) {

            UploadAvatarResponeModel mUploadAvatarResponeModel = model.mUploadAvatarResponeModel;
            // A successful upload records the returned MD5 and chains straight into setAvatar with
            // it, leaving the loading indicator up until that answer arrives; a failure hides the
            // indicator here, since no setAvatar follows.
            if (mUploadAvatarResponeModel.code.equalsIgnoreCase("0000")) {
                AltUserCache
                        .shareInstance()
                        .getUserModel()
                        .setHeadPicMD5(
                                mUploadAvatarResponeModel.retData.md5);
                showToast("请稍等，在上传头像!");
                mUserInfoDto.setAvatar(mUploadAvatarResponeModel.retData.md5);
            } else {
                hiddenLoading();
                showToast(mUploadAvatarResponeModel.desc);
            }
        }
    }

    @Override
    public void modelDidFailLoadWithError(UserInfoDto model, Throwable error) {
        super.modelDidFailLoadWithError(model, error);
        hiddenLoading();
    }

    @Override
    public void modelDidCancelLoad(UserInfoDto model) {
    }

    /**
     * Picks a placeholder from the cached sex: empty gives the default image, "1" the male image,
     * and any other value the female image. When a head picture URL is cached, the image loader
     * then loads it over the placeholder with the caching options from init.
     */
    private void setUserAvatarImage() {
        McUserModel userModel = AltUserCache.shareInstance()
                .getUserModel();
        if (userModel != null) {
            if ((TextUtils.isEmpty(userModel.getSex()))) {
                mUserAvatarImageView
                        .setImageResource(R.drawable.user_avatar_default);
            } else if (userModel
                    .getSex().equals("1")) {
                mUserAvatarImageView
                        .setImageResource(R.drawable.user_avatar_male);
            } else {
                mUserAvatarImageView
                        .setImageResource(R.drawable.user_avatar_female);
            }
        }
        if (!TextUtils
                .isEmpty(userModel.getHeadPicUrl())) {
            imageLoader.displayImage(
                    userModel.getHeadPicUrl(),
                    mUserAvatarImageView, options);
            Log.e("399", userModel.getHeadPicUrl());
        }
    }
}
