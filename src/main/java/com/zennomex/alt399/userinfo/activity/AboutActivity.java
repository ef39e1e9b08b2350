/*
 * Shows an About screen whose rows open web pages or a feedback screen, or start an app version
 * check. A LoadingDto created in init registers this activity as its delegate, and that
 * registration lasts until onDestroy. Tapping the check-update row asks the LoadingDto to check
 * the version. modelDidFinishLoad then compares the returned minimum and newest versions with
 * AppConfig.CURRENT_VERSION to pick a forced-upgrade dialog, an optional-upgrade dialog or a
 * toast. Both upgrade buttons pass the product name and download link to an AppDownLoadTask.
 */
package com.zennomex.alt399.userinfo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.common.util.AppDownLoadTask;
import com.zennomex.alt399.loading.model.LoadingDto;
import com.zennomex.alt399.loading.model.UpgradeModel;
import com.zennomex.alt399.loading.model.UpgradeResponeModel;
import com.zennomex.alt399.loading.model.UpgradeRetDataModel;
import com.zennomex.alt399.util.AppConfig;

import org.melmerel.ttframework.TTModelDelegate;

public class AboutActivity extends CommonActivity implements View.OnClickListener ,TTModelDelegate<LoadingDto>{
	private TextView mHeadeTitleTextview,mFunctionIntroduceTextView,mSuggesFeedbackTextView,mCurrentVersionTextView,mServiceProtocolTextView;
	private ImageView mBackImageView;
	private LinearLayout mBackLinearLayout;
	private RelativeLayout mCheckUpdateRelativeLayout;
	/**
	 * Shared by the click handler and the delegate callbacks. It stays null until init runs, so
	 * the check-update click depends on onCreate having called init.
	 */
	private LoadingDto mLoadingDto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void initView() {
		// The layout has to be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_about);
		mHeadeTitleTextview = (TextView) findViewById(R.id.header_title_textview);
		mBackImageView = (ImageView) findViewById(R.id.iv_show_sliding_menu);
		mFunctionIntroduceTextView = (TextView) findViewById(R.id.tv_function_introduce);
		mSuggesFeedbackTextView = (TextView) findViewById(R.id.tv_suggest_feedback);
		mCheckUpdateRelativeLayout = (RelativeLayout) findViewById(R.id.rl_check_update);
		mCurrentVersionTextView = (TextView) findViewById(R.id.tv_current_version);
		mServiceProtocolTextView = (TextView) findViewById(R.id.tv_service_protocol);
		mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		mBackLinearLayout.setOnClickListener(this);
		mHeadeTitleTextview.setOnClickListener(this);
		mFunctionIntroduceTextView.setOnClickListener(this);
		mSuggesFeedbackTextView.setOnClickListener(this);
		mCheckUpdateRelativeLayout.setOnClickListener(this);
		mServiceProtocolTextView.setOnClickListener(this);
		// This label is a literal. The update check compares against AppConfig.CURRENT_VERSION, so
		// changing one does not change the other.
		mCurrentVersionTextView.setText("当前版本:V"+"1.0.9");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面销毁后不再接收版本检查的结果
		if (mLoadingDto != null) {
			mLoadingDto.removeDelegate(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	public void init(){
		mLoadingDto = new LoadingDto();
		// Without this registration, the results of checkAppVersion would not reach
		// modelDidFinishLoad here.
		mLoadingDto.addDelegate(this);
	}
	
	@Override
	public void onClick(View v) {
		// The title text view has a listener but no case here, so its clicks fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_function_introduce:
			Intent introduceIntent =new Intent(AboutActivity.this, CommonWebActivity.class);
			// Both web rows open the same CommonWebActivity and differ only in the mURL, mTitle
			// and mType extras they pass.
			introduceIntent.putExtra("mURL", "http://portal.example:9388/atl/atlVer/list/staff");
			introduceIntent.putExtra("mTitle", "功能介绍");
			introduceIntent.putExtra("mType", "jieshao");
			startActivity(introduceIntent);
			break;
		
		case R.id.tv_suggest_feedback:
			Intent intent =new Intent(AboutActivity.this, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_check_update:
			// The outcome comes back through the delegate methods below, not as a return value.
			mLoadingDto.checkAppVersion();
			break;
		case R.id.tv_service_protocol:
			Intent protocolIntent =new Intent(AboutActivity.this, CommonWebActivity.class);
			protocolIntent.putExtra("mURL", "http://portal.example:9388/resource/SIPSA.htm");
			protocolIntent.putExtra("mTitle", "服务协议");
			protocolIntent.putExtra("mType", "xieyi");
			startActivity(protocolIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void modelDidCancelLoad(LoadingDto model) {
		
	}

	@Override
	public void modelDidFailLoadWithError(LoadingDto model, Throwable error) {
		super.modelDidFailLoadWithError(model, error);
	}

	@Override
	public void modelDidFinishLoad(LoadingDto model) {
		
		// Runs when the version check completes; which dialog appears depends on the response
		// fields read below.
		final UpgradeResponeModel upgradeResponeModel = mLoadingDto.mUpgradeResponeModel;
		
		// Only code "0000" leads to a dialog or toast; any other code makes this callback do
		// nothing visible.
		if (mLoadingDto.mUpgradeResponeModel.code.equals("0000")) {
			// The cast requires retData to be an UpgradeRetDataModel; any other type throws
			// ClassCastException.
			final UpgradeModel upgradeModel =((UpgradeRetDataModel)upgradeResponeModel.retData).upgrade;
			Log.e("399 ","版本：" + upgradeModel.getNewVersion());
			Log.e("399 ","升级网站：" + upgradeModel.getDownLink());
			
			// Both version strings must parse as longs, or Long.valueOf throws
			// NumberFormatException. The minimum is checked first. With current 10: min 12 gives
			// the forced dialog; min 8 and new 11 gives the optional one; min 8 and new 10 gives
			// the toast.
			if(Long.valueOf(upgradeModel.getMinVersion()) > AppConfig.CURRENT_VERSION){
				// Below the minimum version: upgrade is mandatory, back key exits the app
				AlertDialog.Builder builder = new AlertDialog.Builder(
        				this)
        				.setTitle("提示")
        				.setMessage(
        						"当前版本过低,请升级后使用"
        								+ "\n新版本：V"
        								+ upgradeModel.getPdtVersion()
        								+ "\n说明：\n"
        								+ upgradeModel.getUpdateDesc())
        				.setPositiveButton("升级",
        						new DialogInterface.OnClickListener() {
        							public void onClick(
        									DialogInterface dialog,
        									int which) {
        								AppDownLoadTask downloadUpdateFileTask = new AppDownLoadTask(
        										AboutActivity.this);
        								// The forced path passes "1" as the third argument, while
        								// the optional path passes "0".
        								downloadUpdateFileTask.execute(
        										upgradeModel.getPdtName(),
        										upgradeModel.getDownLink(), "1");
    						}
    					});

			
	         final AlertDialog dlg = builder.show();
	         // Non-cancelable, so the default back or outside-touch dismissal cannot close the
	         // dialog; only the key listener below reacts to back.
	         dlg.setCancelable(false);
	         dlg.setOnKeyListener(new AlertDialog.OnKeyListener() {
	             public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
	                 // A repeat count of 0 limits this to the first back event, so holding the key
	                 // does not call exit repeatedly.
	                 if (i == KeyEvent.KEYCODE_BACK
	                         && keyEvent.getRepeatCount() == 0) {
	                     dlg.dismiss();
	                     AltApplication.mApplication.exit();
	                 }
	                 // Returning true consumes every key, not just back, so no other key reaches
	                 // the dialog.
	                 return true;
	             }
	         });
			
			}else if(Long.valueOf(upgradeModel.getNewVersion()) > AppConfig.CURRENT_VERSION){
				// This optional dialog has a cancel button, unlike the forced one.
				AlertDialog.Builder builder = new AlertDialog.Builder(
	    				this)
	    				.setTitle("发现新版本")
	    				.setMessage(
	    						"新版本：V"
	    								+ upgradeModel.getPdtVersion()
	    								
	    								+ "\n说明：\n"
	    								+ upgradeModel.getUpdateDesc())
	    				.setPositiveButton("升级",
	    						new DialogInterface.OnClickListener() {
	    							public void onClick(
	    									DialogInterface dialog,
	    									int which) {
	    								AppDownLoadTask downloadUpdateFileTask = new AppDownLoadTask(
	    										AboutActivity.this);
	    								downloadUpdateFileTask.execute(
	    										upgradeModel.getPdtName(),
	    										upgradeModel.getDownLink(), "0");
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e("399","取消");
							}
						}

				);
         final AlertDialog dlg = builder.show();
         dlg.setCancelable(false);
         // Here back only dismisses the dialog and logs, instead of exiting the app.
         dlg.setOnKeyListener(new AlertDialog.OnKeyListener() {
             public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                 if (i == KeyEvent.KEYCODE_BACK
                         && keyEvent.getRepeatCount() == 0) {
                     dlg.dismiss();
                     Log.e("399", "取消");
                 }
                 return true;
             }
           
         });
		}else{
			// Reached when the newest version is not greater than the current one, including when
			// the two are equal.
			showToast("已是最新版本");
		}
		}
	}

	@Override
	public void modelDidStartLoad(LoadingDto model) {
		
	}
}
