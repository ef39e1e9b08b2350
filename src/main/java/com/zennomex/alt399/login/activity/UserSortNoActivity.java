/*
 * Shows the bind order returned for the cached user's staff number. initView inflates the layout,
 * wires the clicks and then calls init, which registers this activity as the LoginDto delegate and
 * starts the getUsersort request. It needs a user model already cached, because init reads its
 * staff number. When the load finishes, the bind order is shown on a "0000" code, and any other
 * code shows the response desc as a toast. The welcome button opens the home page and finishes,
 * and the back area only finishes.
 */
package com.zennomex.alt399.login.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.model.GetUserSortResponeModel;
import com.zennomex.alt399.login.model.LoginDto;

import org.melmerel.ttframework.TTModelDelegate;

public class UserSortNoActivity extends CommonActivity implements View.OnClickListener,TTModelDelegate<LoginDto> {
	
	private Button mWelcomtButton;
	private TextView mSortNoTextView;
	
	private LinearLayout mBackLinearLayout;
	
	private LoginDto mLoginDto;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_sort_user_no);
		mWelcomtButton = (Button) findViewById(R.id.btn_welcome);
		mSortNoTextView = (TextView) findViewById(R.id.tv_sort);
		mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		mWelcomtButton.setOnClickListener(this);
		mBackLinearLayout.setOnClickListener(this);
		init();
		
	}
	
	private void init() {
		mLoginDto = new LoginDto();
		mLoginDto.addDelegate(this);
		// The delegate is added before the request starts, so the finish callback has a listener
		// when it arrives.
		mLoginDto.getUsersort(AltUserCache.shareInstance().getUserModel().getStaffNo());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_welcome:
			Intent intent = new Intent(UserSortNoActivity.this,HomePageActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void modelDidStartLoad(LoginDto model) {
		
	}

	@Override
	public void modelDidFinishLoad(LoginDto model) {
		GetUserSortResponeModel mGetUserSortResponeModel = model.getUserSortResponeModel;
		// Unlike the login screen, the code comparison here is case-sensitive.
		if (mGetUserSortResponeModel.code.equals("0000")) {
			mSortNoTextView.setText(mGetUserSortResponeModel.retData.getBindOrder());
		} else {
			showToast(mGetUserSortResponeModel.desc);
		}
	}

	/**
	 * A failed request leaves the sort text unchanged and shows nothing to the user.
	 */
	@Override
	public void modelDidFailLoadWithError(LoginDto model, Throwable error) {
		
	}

	@Override
	public void modelDidCancelLoad(LoginDto model) {
		
	}

}
