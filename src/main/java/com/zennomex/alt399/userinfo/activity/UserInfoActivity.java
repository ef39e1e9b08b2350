/*
 * Shows the logged-in user's profile from AltUserCache (nickname, staff number, a rating derived
 * from credits, and an avatar) and routes taps on its rows to other screens, password-check
 * dialogs or logout. initView binds and fills the views, sets up the ImageLoader options and
 * prunes saved salary rows older than one month. onResume reloads the name, number and avatar from
 * the cache, so changes made while another screen was on top appear on return. onActivityResult
 * replaces the avatar bitmap for results tagged REQUEST_CROP or REQUEST_CAMERA.
 */
package com.zennomex.alt399.userinfo.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.common.widget.ColoredRatingBar;
import com.zennomex.alt399.jpush.setting.JPushSetting;
import com.zennomex.alt399.login.model.McUserModel;
import com.zennomex.alt399.userinfo.view.CheckPasswordDialog;
import com.zennomex.alt399.userinfo.view.Salary;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class UserInfoActivity extends CommonActivity implements View.OnClickListener {

	private LinearLayout mBackLinearLayout;
	private LinearLayout mUpdateInfoLinearLayout;
	private LinearLayout mSecurityLinearLayout;
	private LinearLayout mSalaryLinearLayout;
	private LinearLayout mCommonProblemLinearLayout;
	
	private LinearLayout mSettingLinearLayout;
	
	private LinearLayout mAppErLinearLayout;

	private RelativeLayout mMyMsgRelativeLayout;

	private ImageView mUserAvatarImageView;
	private TextView mUserNameTextView;
	private TextView mUserNumTextView;

	private Button mExitButton;
	
	private ColoredRatingBar mGradeColoredRatingBar;
	
	// 初始化异步加载图片
	private ImageLoader imageLoader;
	/**
	 * Built with memory and disk caching. onResume rebuilds it only when it is null, and
	 * setUserAvatarImage passes it on every avatar load.
	 */
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类

	@Override
	protected void initView() {
		setContentView(R.layout.activity_userinfo);

		mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		mUpdateInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_update_info);
		mSecurityLinearLayout = (LinearLayout) findViewById(R.id.ll_security);
		mSalaryLinearLayout = (LinearLayout) findViewById(R.id.ll_salary_lay);
		mCommonProblemLinearLayout = (LinearLayout) findViewById(R.id.ll_common_things);
		mSettingLinearLayout=(LinearLayout)findViewById(R.id.ll_setting);
	
		mAppErLinearLayout = (LinearLayout)findViewById(R.id.ll_apperma);
		
		mUserAvatarImageView = (ImageView) findViewById(R.id.iv_user_avatar);
		mUserNameTextView = (TextView) findViewById(R.id.tv_user_name);
		mUserNumTextView = (TextView) findViewById(R.id.tv_user_staff_no);
		mExitButton = (Button) findViewById(R.id.btn_exit_login);

		mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		mUpdateInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_update_info);
		mSecurityLinearLayout = (LinearLayout) findViewById(R.id.ll_security);
		mSalaryLinearLayout = (LinearLayout) findViewById(R.id.ll_salary_lay);
		mCommonProblemLinearLayout = (LinearLayout) findViewById(R.id.ll_common_things);
		mSettingLinearLayout=(LinearLayout)findViewById(R.id.ll_setting);
	
		mAppErLinearLayout = (LinearLayout)findViewById(R.id.ll_apperma);
		
		mUserAvatarImageView = (ImageView) findViewById(R.id.iv_user_avatar);
		mUserNameTextView = (TextView) findViewById(R.id.tv_user_name);
		mUserNumTextView = (TextView) findViewById(R.id.tv_user_staff_no);
		mExitButton = (Button) findViewById(R.id.btn_exit_login);
		
		
		mGradeColoredRatingBar = (ColoredRatingBar)findViewById(R.id.rtb_grade);
		// Credits are divided by 20, so "100" credits give 5.0 and "50" give 2.5 on the rating
		// bar. A credit string that is not an integer makes parseInt throw.
		mGradeColoredRatingBar.setRating(Integer.parseInt(AltUserCache
				.shareInstance().getUserModel().getCredits())/20.0f);

		mBackLinearLayout.setOnClickListener(this);
		mUpdateInfoLinearLayout.setOnClickListener(this);
		mSecurityLinearLayout.setOnClickListener(this);
		mSalaryLinearLayout.setOnClickListener(this);
		mCommonProblemLinearLayout.setOnClickListener(this);
		mSettingLinearLayout.setOnClickListener(this);
		mAppErLinearLayout.setOnClickListener(this);
		mUserAvatarImageView.setOnClickListener(this);
		mUserNameTextView.setOnClickListener(this);
		mUserNumTextView.setOnClickListener(this);
		mExitButton.setOnClickListener(this);

		mUserNameTextView.setText(AltUserCache.shareInstance().getUserModel()
				.getNickName());
		mUserNumTextView.setText(AltUserCache.shareInstance().getUserModel()
				.getStaffNo());

		// The loader and options must exist before setUserAvatarImage runs, because it uses both.
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();

		setUserAvatarImage();

		// Pruning happens here in initView, not in onResume, so it runs when the screen is built
		// rather than on every return to it.
		checkAndClearSalaryData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		imageLoader = ImageLoader.getInstance();

		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();
		}

		// Refreshes the avatar and text from the cache each time the screen comes back to the
		// front.
		setUserAvatarImage();

		mUserNameTextView.setText(AltUserCache.shareInstance().getUserModel()
				.getNickName());
		mUserNumTextView.setText(AltUserCache.shareInstance().getUserModel()
				.getStaffNo());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Uses the same open/close animation pair as the back row in onClick, so both ways out
		// look alike.
		overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.activity_open,
					R.anim.activity_close);
			break;
		case R.id.ll_update_info:
			intent = new Intent(UserInfoActivity.this,
					EnrichInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_security:
			
			// The security and salary rows open the same CheckPasswordDialog and differ only in
			// the boolean third argument: false here, true for salary.
			CheckPasswordDialog mCheckDialog = new CheckPasswordDialog(
					UserInfoActivity.this, R.style.bottom_animation_dlg,
					false);
			mCheckDialog.show();

			break;
		case R.id.ll_salary_lay:
			
			CheckPasswordDialog mCheckDialogSalary = new CheckPasswordDialog(
					UserInfoActivity.this, R.style.bottom_animation_dlg,true);
			mCheckDialogSalary.show();
			break;
		case R.id.ll_common_things:
			intent = new Intent(UserInfoActivity.this, CommonWebActivity.class);
			// The web screen gets its page address, title and type through the "mURL", "mTitle"
			// and "mType" extras.
			intent.putExtra("mURL",
					"http://portal.example:9388/resource/FAQ_STAFF.htm");
			intent.putExtra("mTitle", "常见问题");
			intent.putExtra("mType", "wenti");
			startActivity(intent);
			break;
		case R.id.ll_setting:
			intent = new Intent(UserInfoActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_apperma:
			intent = new Intent(UserInfoActivity.this, ApperActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exit_login:
			// Push exit runs before the application logs out and shows the login view.
			JPushSetting.getInstance().exit();
			AltApplication.mApplication.logoutAndLoginView();
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception in here, including a null data Intent or a failed bitmap decode, is caught
		// and shown as a single toast.
		try {
			 ContentResolver resolver = getContentResolver();
			 if (resultCode == RESULT_OK) {
	                //当返回图片裁剪时
	                if (requestCode == REQUEST_CROP) {
	                    Uri originalUri = data.getData();
	                    if (originalUri != null) {
	                        // The crop result is read as a full bitmap from the returned content
	                        // Uri through the ContentResolver.
	                        bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
	                        mUserAvatarImageView.setImageBitmap(bm);
	                    }
	                } 
	                else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
	                	Bundle bundle = data.getExtras();
		                if (bundle != null) {
		                	// The camera result carries its image inline as the "data" extra
		                	// rather than through a Uri.
		                	bm = (Bitmap) bundle.get("data");
		                    mUserAvatarImageView.setImageBitmap(bm);
		                }
	                }
	            }
		} catch (Exception e) {
			showToast("选择图片错误，图片只能为jpg格式");
		}
	}
	
	
    /**
     * Request codes 0x7f (127) and 0x80 (128) differ, so onActivityResult can tell crop results
     * from camera results.
     */
    public static final int REQUEST_CROP=0x7f;
    public static final int REQUEST_CAMERA=0x80;
    /**
     * Holds the latest bitmap that onActivityResult set on the avatar view.
     */
    private Bitmap bm;

	/**
	 * Picks a placeholder by sex: "1" gives the male image, any other non-empty value the female
	 * image, and an empty value the default. Then, if a head picture URL is set, it starts an
	 * ImageLoader load into the same view, which replaces the placeholder once it completes.
	 */
	private void setUserAvatarImage() {
		McUserModel userModel = AltUserCache.shareInstance().getUserModel();

		if (userModel != null) {
			// 设置默认用户头像
			if (TextUtils.isEmpty(userModel.getSex())) {
				mUserAvatarImageView
						.setImageResource(R.drawable.user_avatar_default);
			} else {
				if (userModel.getSex().equals("1")) {
					mUserAvatarImageView
							.setImageResource(R.drawable.user_avatar_male);
				} else {
					mUserAvatarImageView
							.setImageResource(R.drawable.user_avatar_female);
				}
			}
		}

		// 设置用户头像
		if (!TextUtils.isEmpty(userModel.getHeadPicUrl())) {
			imageLoader.displayImage(userModel.getHeadPicUrl(),
					mUserAvatarImageView, options);
			Log.e("399", userModel.getHeadPicUrl());
		}
	}
	
	private void checkAndClearSalaryData(){
		//当进入userinfoactivity时  检查一下是否有一个月前的数据如果有就清空掉
		Salary salary=new Salary();
		// Fixed-width yyyyMMddHHmmss strings sort in the same order as the times they encode, so
		// comparing them as strings in the where clause works as a time comparison.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.GregorianCalendar g=new GregorianCalendar();
		// Steps back one calendar month from now; when the earlier month is shorter, Calendar.add
		// clamps the day to that month's last day.
		g.add(java.util.Calendar.MONTH,-1);
		//单位当前时间减一个月的时间
		String lastMonthTodayStr=sdf.format(g.getTime());
		// The where clause selects salary rows whose time string sorts before the cutoff, leaving
		// the last month's rows.
		salary.deleteWithWhere(" time < '"+lastMonthTodayStr+"'");
	
	}
}
