/*
 * Three flows are picked by the intent's type extra: CC_FORGETPWD resets the password,
 * CC_CHANGEBIND binds a new phone number, and FirstLogin does the same binding and then goes on to
 * profile entry. The user requests an SMS code, which starts a 60-second resend countdown. The
 * user then submits the code with a new password typed twice. Requests go through one LoginDto,
 * whose finish callback branches on its tag. An SMS content observer fed with the code field lives
 * from initView until onDestroy.
 */
package com.zennomex.alt399.login.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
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
import com.zennomex.alt399.login.model.ForgotPasswordResponeModel;
import com.zennomex.alt399.login.model.LoginDto;
import com.zennomex.alt399.login.utils.ReadSmsContent;
import com.zennomex.alt399.userinfo.activity.EnrichInfoActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 忘记密码、更换绑定手机号
 * 以及第一次登录时绑定手机号并修改密码的页面
 */
public class ForgotPasswordActivity extends CommonActivity implements View.OnClickListener, TTModelDelegate<LoginDto> {
    /**
     * 输入手机号码
     */
    private EditText mPhoneNumberEditText;
    /**
     * 输入验证码
     */
    private EditText mVerifyCodeEditText;
    /**
     * 新设置密码
     */
    private EditText mNewPasswordEditText;
    /**
     * 再次输入新密码
     */
    private EditText mRetryNewPasswordEditText;
    /**
     * 验证码获取按钮
     */
    private Button mGetVerifyCodeButton;
    /**
     * 提交、完成按钮
     */
    private Button mSubmitButton;

    private Timer mTimer;
    /**
     * Phone number captured on the last get-code click; submit sends this value, not whatever the
     * field holds at submit time.
     */
    private String mPhoneNumber;
    private String mVerifyCode;
    private String mNewPassword;
    private String mRetryNewPassword;
    /**
     * SMS observer given the code field; it is registered in registerSmsObserver and removed in
     * onDestroy.
     */
    private ReadSmsContent readSmsContent;

    /**
     * Mode from the intent. CC_FORGETPWD, CC_CHANGEBIND and FirstLogin are handled; any other
     * value still sends check-code requests, but submit sends nothing.
     */
    private String mtype;

    private LinearLayout mBackLinearLayout;

    private LinearLayout mNextLinearLayout;

    private LinearLayout mBingdingLinearLayout;
    private ImageView mBcakImageView;
    private TextView mTitlTextView;
    /**
     * Login name from the caller; it is sent with a password reset and fills the phone field when
     * it is 11 characters long.
     */
    private String loginName;

    private void init() {
        mLoginDto = new LoginDto();
        mLoginDto.addDelegate(this);
        loginName = getIntent().getStringExtra("loginName");
        mtype = getIntent().getStringExtra("type");
    }

    @Override
    protected void initView() {
        // init runs before the layout, so mtype, loginName and mLoginDto are set when the views
        // are wired.
        init();
        setContentView(R.layout.activity_forgotpassword);
        mPhoneNumberEditText = (EditText) findViewById(R.id.et_phone_number);
        mVerifyCodeEditText = (EditText) findViewById(R.id.et_verify_code);
        mNewPasswordEditText = (EditText) findViewById(R.id.et_new_number);
        mRetryNewPasswordEditText = (EditText) findViewById(R.id.et_renew_number);
        mGetVerifyCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        mSubmitButton = (Button) findViewById(R.id.btn_find_pwd);
        mBingdingLinearLayout = (LinearLayout) findViewById(R.id.ll_bangding);
        mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
        mNextLinearLayout = (LinearLayout) findViewById(R.id.ll_next);
        mTitlTextView = (TextView) findViewById(R.id.tv_title);
        mGetVerifyCodeButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mBackLinearLayout.setOnClickListener(this);
        mNextLinearLayout.setOnClickListener(this);

        // An 11-character login name is taken as the phone number and prefilled, with the cursor
        // at its end.
        if (loginName.length() == 11){
            mPhoneNumberEditText.setText(loginName);
            mPhoneNumberEditText.setSelection(loginName.length());
        }
        registerSmsObserver();
        // The binding section and back row are made visible only in the two binding modes; in
        // reset mode they keep the visibility set in the layout.
        if (mtype.equals("CC_CHANGEBIND") || mtype.equals("FirstLogin")) {
            mBingdingLinearLayout.setVisibility(View.VISIBLE);
            mBackLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    // 注册短信监听器
    private void registerSmsObserver() {
        readSmsContent = new ReadSmsContent(new Handler(), this, mVerifyCodeEditText);
        ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(Uri.parse("content://sms/"), true,readSmsContent);
        Log.e("399","已经注册短信监听器!");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_get_verify_code:
                mPhoneNumber = mPhoneNumberEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    showToast("手机号码不能为空");
                } else {
                    if (isMobileNO(mPhoneNumber)) {
                        // The countdown starts before the request is sent, so the button is locked
                        // whatever the request's outcome.
                        startTimer();
                        // First login asks for the CC_CHANGEBIND code type; the other modes send
                        // their own type unchanged.
                        if (mtype.equals("FirstLogin")) {
                            mLoginDto.getCheckCode("CC_CHANGEBIND",mPhoneNumber);
                        }else {
                            mLoginDto.getCheckCode(mtype,mPhoneNumber);
                        }
                    } else {
                        showToast("您的号码格式有误");
                    }
                }
                break;
            case R.id.btn_find_pwd:
                mVerifyCode = mVerifyCodeEditText.getText().toString().trim();
                mNewPassword = mNewPasswordEditText.getText().toString().trim();
                mRetryNewPassword = mRetryNewPasswordEditText.getText().toString().trim();

                // Checks run in order and stop at the first failure: code, new password, repeat,
                // then whether the two passwords match.
                if (TextUtils.isEmpty(mVerifyCode)) {
                    showToast("验证码不能为空");
                } else if (TextUtils.isEmpty(mNewPassword)) {
                    showToast("输入的密码不能空");
                } else if (TextUtils.isEmpty(mRetryNewPassword)) {
                    showToast("再次输入密码不能为空");
                } else if (!mNewPassword.equals(mRetryNewPassword)) {
                    showToast("两次密码不一致");
                } else {
                    if (mtype.equals("CC_FORGETPWD")) {
                        // Reset sends the captured phone, the login name, the fixed role "staff",
                        // the code and the new password.
                        mLoginDto.forgotPassword(mPhoneNumber, loginName, "staff", mVerifyCode, mNewPassword);
                    }else if (mtype.equals("CC_CHANGEBIND")) {
                        // Both binding modes make the same call, passing the cached current
                        // password alongside the new one.
                        mLoginDto.changeBind("1", mNewPassword, AltUserCache.shareInstance().getPassword(), mPhoneNumber, mVerifyCode);
                    }else if (mtype.equals("FirstLogin")) {
                        mLoginDto.changeBind("1", mNewPassword, AltUserCache.shareInstance().getPassword(), mPhoneNumber, mVerifyCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    private LoginDto mLoginDto;

    /**
     * Checks only presence and length: any 11-character string passes, digits or not, while null
     * or an empty string fails.
     */
    public static boolean isMobileNO(String mobiles) {
        return !TextUtils.isEmpty(mobiles) && mobiles.length() == 11;
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        // Cancelling an earlier timer keeps repeated clicks from running countdowns side by side.
        if (null != mTimer) {
            mTimer.cancel();
        }

        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            int curSecond = 60;

            @Override
            public void run() {
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks every second from 0 ms: shows 60, counts down to 1 at 59 s, and at
                        // 60 s restores the label and re-enables the button; view work is posted
                        // to the UI thread.
                        if (curSecond <= 0) {
                            mGetVerifyCodeButton.setText("获取验证码");
                            mGetVerifyCodeButton.setEnabled(true);
                            cancel();
                        } else {
                            mGetVerifyCodeButton.setText(curSecond + "秒后重试");
                            mGetVerifyCodeButton.setEnabled(false);
                            curSecond--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void modelDidStartLoad(LoginDto model) {

    }

    @Override
    public void modelDidFinishLoad(LoginDto loginDto) {
        // The tag is read from mLoginDto, the only LoginDto this screen registers with, so it
        // belongs to the model passed in.
        String tag = mLoginDto.tag;
        if (tag.equals("forgotPassword")) {
            ForgotPasswordResponeModel forgotPasswordResponeModel = loginDto.forgotPasswordResponeModel;
            String desc = loginDto.forgotPasswordResponeModel.desc;
            // The reset result uses fixed messages rather than the server's desc; success closes
            // the screen.
            if ("0000".equals(forgotPasswordResponeModel.code)) {
                showToast("密码重置成功");
                finish();
            } else {
                showToast("密码重置失败");
            }
        } else if (tag.equals("getCheckCode")) {
            String code = loginDto.getcheckCodeResponeModel.code;
            String desc = loginDto.getcheckCodeResponeModel.desc;
            // The server's message is shown whether the code was sent or not.
            if ("0000".equals(code)) {
                    showToast(desc);
            } else {
                showToast(desc);
            }
        } else if (tag.equals("changeBind")) {
            String code = loginDto.changeBindResponeModel.code;
            String desc = loginDto.changeBindResponeModel.desc;
            if ("0000".equals(code)) {
                showToast("绑定号码成功！");
                // mNewPassword holds the value captured at submit, so it is the password just sent
                // with the bind request.
                AltUserCache.shareInstance().setUserPassword(mNewPassword);
                // The bound number is stored in the cached user model; on first login the user
                // moves on to fill in profile details, other modes just close.
                AltUserCache.shareInstance().getUserModel().setMobilePhone(mPhoneNumber);
                if (mtype.equals("FirstLogin")){
                    Intent intent = new Intent(this, EnrichInfoActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            } else {
                showToast(desc);
            }
        }

    }

    @Override
    public void modelDidFailLoadWithError(LoginDto model, Throwable error) {
        // Only defers to the base class; submit is never disabled on this screen, so there is no
        // button state to restore.
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidCancelLoad(LoginDto model) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and cleared, and the observer from registerSmsObserver is
        // removed, so neither outlives the screen.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        getContentResolver().unregisterContentObserver(readSmsContent);
    }
}
