/*
 * Screen that collects an SMS check code for one of two flows, chosen by the intent's type extra:
 * CC_CHANGEDEVICE runs login again with the cached credentials plus the code, and CC_GETLV2KEY
 * fetches the second-level salary password. Clicks send requests through one LoginDto, which calls
 * back into the TTModelDelegate methods here. Those methods branch on the DTO's tag to decide
 * which response to read. A one-second timer drives the resend countdown on the get-code button.
 * An SMS content observer is tied to the check-code field from initView until onDestroy.
 */
package com.zennomex.alt399.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.util.StringUtils;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.model.GetCheckCodeResponeModel;
import com.zennomex.alt399.login.model.GetSalaryPwdResponeModel;
import com.zennomex.alt399.login.model.LoginDto;
import com.zennomex.alt399.login.model.LoginResponeModel;
import com.zennomex.alt399.login.model.McUserModel;
import com.zennomex.alt399.login.utils.ReadSmsContent;
import com.zennomex.alt399.userinfo.activity.SalaryWebDetailsActivity;
import com.zennomex.alt399.userinfo.view.Salary;

import java.util.Timer;
import java.util.TimerTask;

import org.melmerel.ttframework.TTModelDelegate;

public class CheckCodeActivity extends CommonActivity implements View.OnClickListener, TTModelDelegate<LoginDto> {
    private LinearLayout mBackLinearLayout;
    public EditText mPhoneNoEditText;
    private EditText mCheckCodeEditText;
    private Button mGetCheckCodeButton;
    private Button mSubmitButton;
    private Timer mTimer;
    // 账号
    private String mPhoneNoString;
    // 验证码
    private String mCheckCodeString;
    // 验证码类型
    private String mCheckCodeType;
    /**
     * Observer on the SMS provider, given the check-code field; it is registered in initView and
     * unregistered in onDestroy so it stops receiving changes once the screen is gone.
     */
    private ReadSmsContent content;
    /**
     * Salary record received from the caller and passed on unchanged to SalaryWebDetailsActivity
     * after the salary password is fetched.
     */
    private Salary salary;
    private String verifyCode;
    private String phone;

    @Override
    protected void initView() {
        // init must run first: it reads phone and type from the intent and creates mLoginDto, and
        // the view setup and click handlers below use all of them.
        init();
        setContentView(R.layout.activity_checkcode);
        mPhoneNoEditText = (EditText) findViewById(R.id.et_phone);
        mCheckCodeEditText = (EditText) findViewById(R.id.et_check_code);
        mGetCheckCodeButton = (Button) findViewById(R.id.btn_get_check_code);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);

        // 获取账号
        mPhoneNoEditText.setText(phone);
        // Puts the cursor after the prefilled number; TextUtils.isEmpty covers a missing extra, so
        // phone.length() is never called on null.
        if (!TextUtils.isEmpty(phone)) {
            mPhoneNoEditText.setSelection(phone.length());
        }

        mGetCheckCodeButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mBackLinearLayout.setOnClickListener(this);

        //自动获取验证码
        content = new ReadSmsContent(new Handler(), this, mCheckCodeEditText);
        //监听
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
    }

    private void init() {
        mCheckCodeType = getIntent().getStringExtra("type");
        phone = getIntent().getStringExtra("phone");
        salary = (Salary) getIntent().getSerializableExtra("salary_data");

        // Registering this activity as delegate is what routes every LoginDto result to
        // modelDidFinishLoad and the other callbacks below.
        mLoginDto = new LoginDto();
        mLoginDto.addDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_get_check_code:
                // The number must be non-blank and exactly 11 characters after trimming; no other
                // format check is made.
                mPhoneNoString = mPhoneNoEditText.getText().toString().trim();
                if (StringUtils.isBlank(mPhoneNoString)) {
                    showToast("请输入手机号");
                    return;
                } else {
                    if (mPhoneNoString.length() != 11) {
                        showToast("请输入正确手机号");
                        return;
                    }
                }
                // The type extra is sent as the check-code type; with any other value no request
                // goes out, but the countdown still starts.
                if (mCheckCodeType.equals("CC_CHANGEDEVICE")) {
                    mLoginDto.getCheckCode("CC_CHANGEDEVICE", mPhoneNoString);
                } else if (mCheckCodeType.equals("CC_GETLV2KEY")) {
                    mLoginDto.getCheckCode("CC_GETLV2KEY", mPhoneNoString);
                }
                startTimer();
                break;
            case R.id.btn_submit:
                // Submit only checks that both fields are non-blank; which request is sent depends
                // on the type extra, as in the get-code case.
                mPhoneNoString = mPhoneNoEditText.getText().toString().trim();
                if (StringUtils.isBlank(mPhoneNoString)) {
                    showToast("请输入账号");
                    return;
                }
                mCheckCodeString = mCheckCodeEditText.getText().toString().trim();
                if (StringUtils.isBlank(mCheckCodeString)) {
                    showToast("请输入验证码");
                    return;
                }
                if (mCheckCodeType.equals("CC_CHANGEDEVICE")) {
                    // Device change: logs in again with the cached user name and password, adding
                    // the SMS code.
                    mLoginDto.login(AltUserCache.shareInstance().getUserName(), AltUserCache.shareInstance().getPassword(), mCheckCodeString);
                } else if (mCheckCodeType.equals("CC_GETLV2KEY")) {
                    // Salary access: asks for the second-level password with the code alone.
                    mLoginDto.getSalaryPwd(mCheckCodeString);
                }
                // The button stays disabled until a response arrives; it is enabled again on the
                // failure branches below and when the request itself fails.
                mSubmitButton.setText("校验中...");
                mSubmitButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Single DTO for every request on this screen; its tag tells which call just finished.
     */
    private LoginDto mLoginDto;

    @Override
    public void modelDidStartLoad(LoginDto model) {

    }

    @Override
    public void modelDidFinishLoad(LoginDto model) {
        // All three response fields are read up front, but only the one matching the tag is
        // dereferenced.
        GetCheckCodeResponeModel getCheckCodeResponeModel = model.getcheckCodeResponeModel;
        LoginResponeModel loginResponeModel = model.loginResponeModel;
        GetSalaryPwdResponeModel mGetSalaryPwdResponeModel = model.mGetSalaryPwdResponeModel;

        // Tags are compared ignoring case, and code "0000" counts as success in each branch.
        if (model.tag.equalsIgnoreCase("login")) {
            if (loginResponeModel.code.equalsIgnoreCase("0000")) {
                // On success the user model and the sign from the response replace what
                // AltUserCache holds, before moving on to the home page.
                AltUserCache.shareInstance().setUserModel(loginResponeModel.retData.getMcUser());
                AltUserCache.shareInstance().setLoginSign(loginResponeModel.commParam.getSign());
                goWhere(loginResponeModel.code);
            } else {
                mSubmitButton.setEnabled(true);
                mSubmitButton.setText("提交");
                showToast(loginResponeModel.desc);
            }
        } else if (model.tag.equalsIgnoreCase("getCheckCode")) {
            // The server's description is shown whether or not the code was sent.
            if (getCheckCodeResponeModel.code.equalsIgnoreCase("0000")) {
                showToast(getCheckCodeResponeModel.desc);
            } else {
                showToast(getCheckCodeResponeModel.desc);
            }
        } else if (model.tag.equalsIgnoreCase("getSalaryPwd")) {
            if (mGetSalaryPwdResponeModel.code.equalsIgnoreCase("0000")) {
                showToast(mGetSalaryPwdResponeModel.desc);
                // The cached user model gets the new second-level password and is stored back, so
                // later screens read it from AltUserCache.
                McUserModel userModel = AltUserCache.shareInstance().getUserModel();
                userModel.setLv2pwd(mGetSalaryPwdResponeModel.retData.getLv2Pwd());
                AltUserCache.shareInstance().setUserModel(userModel);
                // Opens the salary detail page with the salary record this screen was started
                // with, then closes itself.
                Intent intent = new Intent(this, SalaryWebDetailsActivity.class);
                intent.putExtra("salary_data", salary);
                startActivity(intent);
                Log.e("399", "getSalaryPwd1" + mGetSalaryPwdResponeModel.desc);
                finish();
            } else {
                // Failure also closes the screen after showing the server's message, so the user
                // returns to the previous page.
                mSubmitButton.setEnabled(true);
                mSubmitButton.setText("提交");
                Log.e("399", "getSalaryPwd2" + mGetSalaryPwdResponeModel.desc);
                showToast(mGetSalaryPwdResponeModel.desc);
                finish();
            }
        }
    }

    @Override
    public void modelDidFailLoadWithError(LoginDto model, Throwable error) {
        // After the base class handles the error, the submit button is restored so the user can
        // try again.
        super.modelDidFailLoadWithError(model, error);
        mSubmitButton.setEnabled(true);
        mSubmitButton.setText("提交");
    }

    @Override
    public void modelDidCancelLoad(LoginDto model) {

    }

    /**
     * 根据返回码进行跳转
     * 0000 校验成功，跳转首页
     *
     * @param code
     */
    private void goWhere(String code) {
        // Only "0000" leads anywhere: the home page opens and this screen finishes, so pressing
        // back does not return to it. Other codes do nothing.
        switch (code) {
            case "0000":
                // 校验成功
                showToast("校验成功！");
                Intent intent = new Intent(this,HomePageActivity.class);
                startActivity(intent);
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        // An earlier countdown is cancelled before a new one starts, so repeated clicks do not run
        // two timers.
        if (null != mTimer) {
            mTimer.cancel();
        }

        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            // Countdown value shared by the timer task and the UI runnable; it is only read and
            // changed inside the runnable, on the UI thread.
            int curSecond = 60;

            @Override
            public void run() {
                // Timer ticks run on a background thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // Worked timing: the tick at 0 ms shows 60 and leaves 59, the tick at 59 s
                        // shows 1 and leaves 0, and the tick at 60 s restores the label and
                        // re-enables the button.
                        if (curSecond <= 0) {
                            mGetCheckCodeButton.setText("获取验证码");
                            mGetCheckCodeButton.setEnabled(true);
                            cancel();
                        } else {
                            mGetCheckCodeButton.setText(curSecond + "秒后重试");
                            mGetCheckCodeButton.setEnabled(false);
                            curSecond--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the observer registered in initView.
        getContentResolver().unregisterContentObserver(content);
        // The countdown stops with the activity.
        if (null != mTimer) {
            mTimer.cancel();
        }
    }
}
