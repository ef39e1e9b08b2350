/*
 * Collects an account name and password, checks them locally, and submits them through a LoginDto
 * whose delegate callbacks this activity implements. onCreate calls init after super.onCreate,
 * which creates the DTO and registers this activity as its delegate. A login click disables the
 * button and shows loading, and either modelDidFinishLoad or modelDidFailLoadWithError restores
 * the button. On a finished load the response code decides what is written to AltUserCache.
 * goWhere then picks the next screen: the home page, the first-login password screen or the
 * check-code screen.
 */
package com.zennomex.alt399.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.common.util.StringUtils;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.jpush.setting.JPushSetting;
import com.zennomex.alt399.login.model.LoginDto;
import com.zennomex.alt399.login.model.LoginResponeModel;
import com.zennomex.alt399.login.model.McUserModel;
import com.zennomex.alt399.util.AppUtil;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 点击登录界面
 */
public class LoginActivity extends CommonActivity implements View.OnClickListener,TTModelDelegate<LoginDto> {
	
	private EditText mLoginNameEditText; // 登录用户名输入框
	private EditText mPwdEditText; // 登录密码输入框
	private Button mLoginButton;  // 登录按钮
	private TextView mProtocolTextView; // 协议文本
	private CheckBox mProtocolCheckBox; // 协议勾选部分
	private CheckBox mSavePassCheckBox; // 保存密码
	private TextView mForgetPwdTextView; // 忘记密码文本框
	
	/**
	 * Set only from a "0000" response; goWhere reads it to set the push tag and alias, and skips
	 * both while it is null.
	 */
	private McUserModel mUserModel;
	
	/**
	 * The trimmed name and password are captured at click time, so modelDidFinishLoad caches the
	 * submitted values even if the fields are edited while the request runs.
	 */
	private String mLoginName; // 用户名
	private String mLoginPwd; // 密码
	
	private LoginDto mLoginDto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		
		mLoginNameEditText = (EditText) findViewById(R.id.et_login_name);
		mPwdEditText = (EditText) findViewById(R.id.et_user_password);
		mLoginButton = (Button) findViewById(R.id.btn_login);
		mProtocolTextView = (TextView) findViewById(R.id.tv_protocol);
		mProtocolCheckBox = (CheckBox) findViewById(R.id.checkbox_protocol);
		mSavePassCheckBox = (CheckBox) findViewById(R.id.checkbox_save_password);
		mForgetPwdTextView = (TextView) findViewById(R.id.tv_forget_pwd);
		// The account field is always prefilled from the cache, but the password only when the
		// cached save flag is true; the checkbox mirrors that flag.
		mLoginNameEditText.setText(AltUserCache.shareInstance().getUserName());
		mLoginButton.setOnClickListener(this);
		mProtocolTextView.setOnClickListener(this);
		mForgetPwdTextView.setOnClickListener(this);

		String savedPass =  AltUserCache.shareInstance().getPassword();
		boolean savePassword = AltUserCache.shareInstance().getSaveUserPassword();
		Log.i("399", "LoginActivity initView  savePassword: "+savePassword);
		if (savePassword) {
			mPwdEditText.setText(savedPass);
			mSavePassCheckBox.setChecked(true);
		} else {
			mSavePassCheckBox.setChecked(false);
		}
	}
	
	private void init() {
		mLoginDto = new LoginDto();
		mLoginDto.addDelegate(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd: // 忘记密码
			
			Intent intent = new Intent(this,ForgotPasswordActivity.class);
			// The name is trimmed and passed even when empty, so the next screen gets whatever was
			// typed.
			mLoginName = mLoginNameEditText.getText().toString().trim();
			intent.putExtra("loginName", mLoginName);
			
			intent.putExtra("type", "CC_FORGETPWD");
			startActivity(intent);
			break;
			
		case R.id.btn_login: // 登录按钮
			
			mLoginName = mLoginNameEditText.getText().toString().trim();
			// Checks run in a fixed order: account, then password, then the protocol box. The
			// first failure shows a toast and returns before loading is shown, so no request is
			// sent.
			if (StringUtils.isBlank(mLoginName)) {
				showToast("请输入账号");
				return;
			}
			mLoginPwd = mPwdEditText.getText().toString().trim();
			if (StringUtils.isBlank(mLoginPwd)) {
				showToast("请输入密码");
				return;
			}
			if(!mProtocolCheckBox.isChecked()) {
				showToast("同意协议才能使用");
				return;
			}
			showLoading();
			mLoginDto.login(mLoginName,mLoginPwd,"");
			mLoginButton.setText("登录...");
			// Disabling the button blocks repeat submissions until a finish or fail callback
			// re-enables it.
			mLoginButton.setEnabled(false);
			break;
		case R.id.tv_protocol: // 协议文本框
			Intent i = new Intent(this, CommonWebActivity.class);
			i.putExtra("mURL", "http://service.example:9388/resource/SIPSA.htm");
			i.putExtra("mTitle", "服务协议");
			i.putExtra("mType", "xieyi");
			startActivity(i);
			
			break;
		}
	}
	
	//判断页面跳转
	
	private void goWhere(String code) {
		
		// Only "0000", "0101" and "1111" act, and any other code does nothing. "1111" is not
		// compared against the server code; modelDidFinishLoad passes it when isFirstLogin equals
		// "1".
		switch (code) {
		case "0000":
			showToast("登录成功！");
			if (mUserModel != null) {
				JPushSetting.getInstance().setTag(mUserModel.getNickName());
			}
			if (mUserModel != null) {
				if (mUserModel.getMobilePhone() != null) {
					if (!StringUtils.isEmpty(mUserModel.getMobilePhone())) {
						// The alias is the phone number followed by the device IMEI, and it is set
						// only when the phone number is non-empty.
						JPushSetting.getInstance().setAlias(mUserModel.getMobilePhone()+ AppUtil.getPhoneImei(LoginActivity.this));
						Log.e("399", mUserModel.getMobilePhone()+AppUtil.getPhoneImei(LoginActivity.this));
					}
				}
			}
			Intent intent = new Intent(LoginActivity.this,HomePageActivity.class);
			startActivity(intent);
			// Finishing removes the login screen, so pressing back from the home page does not
			// return here.
			finish();
			 
			break;
		case "0101":
			Intent checkCodeIntent = new Intent(this,CheckCodeActivity.class);

			// The phone extra is added only when the untrimmed field text is exactly 11 characters
			// long; otherwise the next screen gets no phone.
			if (mLoginNameEditText.getText().toString().length() == 11) {
				checkCodeIntent.putExtra("phone", mLoginNameEditText.getText().toString());

			}
			checkCodeIntent.putExtra("type", "CC_CHANGEDEVICE");
			// Unlike the success path, this path keeps the activity open and restores the button,
			// so the user can log in again after verification.
			mLoginButton.setText("登录");
			mLoginButton.setEnabled(true);
			startActivity(checkCodeIntent);
			break;
			
		case "1111": // 首次登陆
			Intent firstLoginIntent = new Intent(this,ForgotPasswordActivity.class);
			firstLoginIntent.putExtra("type", "FirstLogin");
			firstLoginIntent.putExtra("loginName", AltUserCache.shareInstance().getUserName());
			startActivity(firstLoginIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void modelDidStartLoad(LoginDto model) {
		System.out.println("start Load");
	}

	@Override
	public void modelDidFinishLoad(LoginDto model) {
		mLoginButton.setText("登录");
		mLoginButton.setEnabled(true);
		hiddenLoading();// 隐藏loading对象
		LoginResponeModel loginResponeModel = model.loginResponeModel;
		// Response codes are compared without regard to case.
		if(loginResponeModel.code.equalsIgnoreCase("0000")) { // 登录成功
			mUserModel = loginResponeModel.retData.getMcUser();
			AltUserCache.shareInstance().setUserModel(loginResponeModel.retData.getMcUser());
			AltUserCache.shareInstance().setLoginSign(loginResponeModel.commParam.getSign());
			//保存用户名和密码，以便设备变更的时候查询用户是否需要变更
			AltUserCache.shareInstance().setuserName(mLoginName);
			// The password is cached even when the save box is unchecked; the save flag only
			// controls whether initView refills it next time.
			AltUserCache.shareInstance().setUserPassword(mLoginPwd);
			if (mSavePassCheckBox.isChecked()) {
				AltUserCache.shareInstance().setSaveUserPassword(true);;// 保存密码
			} else {
				AltUserCache.shareInstance().setSaveUserPassword(false);// 不要保存密码
			}

			if (loginResponeModel.retData.getMcUser().getIsFirstLogin().equals("1")) { // 首次登陆
				goWhere("1111");
			} else {
				goWhere("0000"); // 直接登录成功
			}
			
		} else if(loginResponeModel.code.equalsIgnoreCase("0001")) { // 登录失败并提示次数
			String desc = loginResponeModel.desc;
			// The digits are tested in the order 3, 4, 5, 6 and the first match wins. For example,
			// a desc containing both "3" and "6" shows the three-attempts warning, not the locked
			// message.
			if (desc.contains("3")) {
				showToast("再输错3次账号将会被锁定");
			} else if (desc.contains("4")) {
				showToast("再输错2次账号将会被锁定");
			} else if (desc.contains("5")) {
				showToast("再输错1次账号将会被锁定");
			} else if (desc.contains("6")) {
				showToast("账号已经被锁定，请稍后再试");
			} else {
				showToast(loginResponeModel.desc);
			}
			
		} else if(loginResponeModel.code.equalsIgnoreCase("0101")) { // 需要验证手机
			//获取短信验证码需要userid
			Log.i("399", "....."+String.valueOf(loginResponeModel.retData));
			if (loginResponeModel.retData != null) {
				loginResponeModel.retData.getMcUser();
			}

			// The user model comes from the cache if one exists, then from the response, and
			// otherwise is a new empty model. A non-null login user id from commParam then
			// overwrites its userId, so the check-code screen can find an id.
			McUserModel newUserfModel = AltUserCache.shareInstance().getUserModel();
			if (newUserfModel==null) {
				McUserModel newMcUserModel=loginResponeModel.retData == null ? null : loginResponeModel.retData.getMcUser();
				if (newMcUserModel==null)
				{
					newMcUserModel = new McUserModel();
					newUserfModel = newMcUserModel;
				}
				else {
					newUserfModel=newMcUserModel;

				}
			}
			Long newUserId = loginResponeModel.commParam.getLoginUserId();
			if (newUserId !=null) {
				newUserfModel.setUserId(String.valueOf(newUserId));
			}
			AltUserCache.shareInstance().setUserModel(newUserfModel);
			AltUserCache.shareInstance().setLoginSign(loginResponeModel.commParam.getSign());
			AltUserCache.shareInstance().setuserName(mLoginName);
			AltUserCache.shareInstance().setUserPassword(mLoginPwd);
			if (mSavePassCheckBox.isChecked()) {
				AltUserCache.shareInstance().setSaveUserPassword(true);;// 保存密码
			} else {
				AltUserCache.shareInstance().setSaveUserPassword(false);// 不要保存密码
			}
			goWhere("0101");
		}
		
	}

	@Override
	public void modelDidFailLoadWithError(LoginDto model, Throwable error) {
		// The superclass handles the error first, then loading is hidden and the button is
		// restored, so the user can retry.
		super.modelDidFailLoadWithError(model, error);
		hiddenLoading();// 登录失败隐藏loading
		mLoginButton.setText("登录");
		mLoginButton.setEnabled(true);
	}

	@Override
	public void modelDidCancelLoad(LoginDto model) {
		
	}

}
