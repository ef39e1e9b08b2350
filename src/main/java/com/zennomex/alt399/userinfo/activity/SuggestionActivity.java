/*
 * Lets the user pick a feedback category and type a suggestion, then sends both through a
 * UserInfoDto model and handles the model's load callbacks. init registers the activity as the
 * model's delegate, so the reply to submitSuggestion arrives in modelDidFinishLoad. A reply code
 * of "0000" closes the screen; any other code only shows the reply text. The chosen category is
 * held in mCat, its mkey label is shown on screen, and on submit that label is mapped back to a
 * code through getCategory.
 */
package com.zennomex.alt399.userinfo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.userinfo.model.SuggestionResponseModel;
import com.zennomex.alt399.userinfo.model.UserInfoDto;
import com.zennomex.alt399.userinfo.view.ChooseCategoryDialog;
import com.zennomex.alt399.userinfo.view.SuggestionCategory;

import java.util.HashMap;

import org.melmerel.ttframework.TTModelDelegate;

public class SuggestionActivity extends CommonActivity implements View.OnClickListener,TTModelDelegate<UserInfoDto>{
	
	private LinearLayout mBackLinearLayout;
	private LinearLayout mCategoryLinearLayout;
	private Button mSubmitButton;
	
	private TextView mCategoryTextView;
	private EditText	mSuggestionEditText;
	
	private String mCategoryString;
	
	private UserInfoDto mUserInfoDto;
	
	public SuggestionCategory mCat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init reads mCategoryTextView, so it must run after initView has bound the views.
		init();
	}
	

	@Override
	protected void initView() {
		setContentView(R.layout.activitiy_suggestion);
		
		mBackLinearLayout = (LinearLayout)findViewById(R.id.ll_back);
		mCategoryLinearLayout = (LinearLayout)findViewById(R.id.ll_suggestion_cat);
		mCategoryTextView = (TextView)findViewById(R.id.tv_suggestion_cat);
		mSuggestionEditText = (EditText)findViewById(R.id.et_suggestion);
		mSubmitButton = (Button)findViewById(R.id.btn_suggestion_submit);
		
		mBackLinearLayout.setOnClickListener(this);
		mCategoryLinearLayout.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
		
	}
	
	private void init(){
		mUserInfoDto = new UserInfoDto();
		// Registering as delegate is what routes the submit reply into modelDidFinishLoad.
		mUserInfoDto.addDelegate(this);
		// The default category's label must match a key in getCategory, or submitting without
		// choosing would send a null code.
		mCat = new SuggestionCategory("薪资反馈", "MT_SALARY");
		mCategoryTextView.setText(mCat.mkey);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back: 
			finish();
			break;
		case R.id.ll_suggestion_cat:
			ChooseCategoryDialog.DlgListener listener = new ChooseCategoryDialog.DlgListener() {
				
				@Override
				public void onSelected(SuggestionCategory cat) {
					mCat = cat;
					mCategoryTextView.setText(mCat.mkey);
				}
				
			};
			// The listener is registered before the dialog is built and receives the current mCat.
			// On selection it replaces mCat and the shown label, which is the text the submit
			// branch reads.
			ChooseCategoryDialog.registerListener(listener);
			ChooseCategoryDialog mChooseCategoryDialog=new ChooseCategoryDialog(SuggestionActivity.this, R.style.bottom_animation_dlg,mCat);
			mChooseCategoryDialog.show();
			break;
		case R.id.btn_suggestion_submit:
			
			// The code is looked up by the displayed label, so a label missing from getCategory
			// yields a null category code.
			mCategoryString=mCategoryTextView.getText().toString().trim();
			
			// A suggestion that is empty after trimming is not sent; a toast asks for input
			// instead.
			if(!mSuggestionEditText.getText().toString().trim().equals("")){
				mUserInfoDto.submitSuggestion(mSuggestionEditText.getText()
						.toString().trim(), getCategory().get(mCategoryString), "2", "", "", "");
			}else{
				showToast("请输入您的意见");
			}
			
			break;

		}
	}
	
	/**
	 * Builds a fresh label-to-code map on every call; for example, the default label set in init
	 * maps to "MT_SALARY".
	 */
	public HashMap<String, String> getCategory() {
		HashMap<String, String> mCategoryHashMap = new HashMap<String, String>();
		mCategoryHashMap.put("薪资反馈", "MT_SALARY");
		mCategoryHashMap.put("拼车反馈", "MT_CARPOOL");
		mCategoryHashMap.put("叫车反馈", "MT_CALLCAR");
		mCategoryHashMap.put("系统反馈", "MT_SYS");
		mCategoryHashMap.put("用户投诉", "MT_COMPLAINT");
		return mCategoryHashMap;
	}

	

	@Override
	public void modelDidStartLoad(UserInfoDto model) {
	}

	
	
	@Override
	public void modelDidFinishLoad(UserInfoDto model) {
		SuggestionResponseModel mSuggestionResponseModel=model.mSuggestionResponseModel;
		// "0000" counts as success: show the server's desc text and close. Otherwise show desc and
		// keep the form open for another try.
		if(mSuggestionResponseModel.code.equals("0000")){
			showToast(mSuggestionResponseModel.desc);
			finish();
		}else {
			showToast(mSuggestionResponseModel.desc);
		}
	}



	@Override
	public void modelDidCancelLoad(UserInfoDto model) {
	}



	@Override
	public void modelDidFailLoadWithError(UserInfoDto model, Throwable error) {
		super.modelDidFailLoadWithError(model, error);
	}


}
