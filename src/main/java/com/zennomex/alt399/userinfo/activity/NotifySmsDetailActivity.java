/*
 * Shows one notification passed in the launching Intent as a serialized AnnouncementModel under
 * "data": header, title, formatted time and message text. When the model carries a URL, a "more"
 * row is shown, and tapping it opens the URL in CommonWebActivity.
 */
package com.zennomex.alt399.userinfo.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.jpush.model.AnnouncementModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifySmsDetailActivity extends CommonActivity implements
		View.OnClickListener {
	private AnnouncementModel mAnnouncementModel;
	private LinearLayout mBack,mMoreLinearLayout;
	private TextView mHeaderTitleTextview;
	private TextView mTitleTextView,mTimeTextView,mContentTextView;


	@Override
	protected void initView() {
		Intent mIntent = getIntent();
		// Read before setContentView; updateUI() dereferences it, so the activity needs the "data"
		// extra.
		mAnnouncementModel = (AnnouncementModel) mIntent.getSerializableExtra("data");
		setContentView(R.layout.activity_notify_sms_detail);
		mBack = (LinearLayout) findViewById(R.id.ll_back);
		mHeaderTitleTextview = (TextView) findViewById(R.id.header_title_textview);
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mTimeTextView = (TextView) findViewById(R.id.tv_time);
		mContentTextView = (TextView) findViewById(R.id.tv_content);
		mMoreLinearLayout = (LinearLayout) findViewById(R.id.ll_more);
		updateUI();
		mBack.setOnClickListener(this);
		mMoreLinearLayout.setOnClickListener(this);
	}

	private void updateUI() {
		mHeaderTitleTextview.setText("消息详情");
		// Only made visible here; with no URL the row keeps whatever visibility the layout gives
		// it.
		if(!TextUtils.isEmpty(mAnnouncementModel.getUrl())){
			mMoreLinearLayout.setVisibility(View.VISIBLE);
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null; 
		// getTime() is parsed as epoch milliseconds and formatted in the device's default time
		// zone; a non-numeric value throws NumberFormatException.
		d = new Date(Long.parseLong(mAnnouncementModel.getTime()));
		mTimeTextView.setText(timeFormat.format(d));
		mTitleTextView.setText(mAnnouncementModel.getTitle());
		mContentTextView.setText(mAnnouncementModel.getMsg());
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_more:
			Log.i("399-xbr", "消息推送更多的链接 ： "+mAnnouncementModel.getUrl());
			// The URL is checked again, so an empty one launches nothing even if the row is
			// visible.
			if(!TextUtils.isEmpty(mAnnouncementModel.getUrl())){
				Intent intent = new Intent(NotifySmsDetailActivity.this,
						CommonWebActivity.class);
				intent.putExtra("mURL", mAnnouncementModel.getUrl());
				intent.putExtra("mTitle", "消息详情");
				intent.putExtra("mType", "xinxi");
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
}
