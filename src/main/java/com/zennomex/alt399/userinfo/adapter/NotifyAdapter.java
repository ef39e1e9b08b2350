/*
 * Backs a notification list with announcement rows and a delete mode, in which tapping a row
 * toggles its check mark instead of opening it. getView reads the isDelete flag and the chosen
 * list on each bind, so every method that changes either one calls notifyDataSetChanged to redraw.
 * A long click enters delete mode with an empty choice, selectOrNotAll switches between choosing
 * all rows and none, and cancelDelete leaves the mode. Outside delete mode a tap marks the row
 * read in storage and opens the detail screen.
 */
package com.zennomex.alt399.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.jpush.model.AnnouncementModel;
import com.zennomex.alt399.userinfo.activity.NotifySmsDetailActivity;
import com.zennomex.alt399.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {
	private Context mContext;
	private List<AnnouncementModel> mData;
	private boolean isDelete;
	/**
	 * Rows chosen in delete mode; membership is tested with List.contains, so it relies on the
	 * model's equals.
	 */
	private List<AnnouncementModel> mChooseAnnList;
	
	public NotifyAdapter(Context context,List<AnnouncementModel> mAnnouncementList) {
		mContext = context;
		mData = mAnnouncementList; 
		mChooseAnnList = new ArrayList<AnnouncementModel>();
	}

	@Override
	public int getCount() {
		// Returns 0 for both a null and an empty list, so an adapter built without data shows no
		// rows.
		return mData != null && mData.size()>0 ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_notify_sms, null);
			holder.mCheckImageView = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.mNotReadImageView = (ImageView) convertView.findViewById(R.id.iv_not_read);
			holder.mTitleTextView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mMsgTextView = (TextView) convertView.findViewById(R.id.tv_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isDelete) {
			holder.mCheckImageView.setVisibility(View.VISIBLE);
			if (mChooseAnnList.contains(mData.get(position))) {
				holder.mCheckImageView.setBackgroundResource(R.drawable.check_yes);
			} else {
				holder.mCheckImageView.setBackgroundResource(R.drawable.check_no);
			}
		} else {
			holder.mCheckImageView.setVisibility(View.GONE);
		}
		if (mData.get(position).isRead()) {
			holder.mNotReadImageView.setVisibility(View.INVISIBLE);
		} else {
			holder.mNotReadImageView.setVisibility(View.VISIBLE);
		}
		holder.mTitleTextView.setText(mData.get(position).getTitle());
		// The stored time must be a numeric string, because Long.parseLong throws
		// NumberFormatException for anything else, including null.
		holder.mTimeTextView.setText(AppUtil.getTime(Long.parseLong(mData.get(position).getTime())));
		holder.mMsgTextView.setText(mData.get(position).getMsg());
		return convertView;
	}
	
	/**
	 * 消息中心点击item事件处理
	 *
	 * @param position
	 */
	public void handleItemClick(int position) {
		if (isDelete()) {
			if (mChooseAnnList.contains(mData.get(position))) {
				mChooseAnnList.remove(mData.get(position));
			} else {
				mChooseAnnList.add(mData.get(position));
			}
			notifyDataSetChanged();
		} else {
			Intent intent = new Intent(mContext, NotifySmsDetailActivity.class);
			//将之前所点击的短信实例化后传递给详情页面
			intent.putExtra("data", mData.get(position));
			AnnouncementModel announcementModel = mData.get(position);
			announcementModel.setRead("1");
			// The read flag is saved with a condition matching the row's time value, escaped as an
			// SQL string literal.
			announcementModel.updateWithWhere("time = " + DatabaseUtils.sqlEscapeString(String.valueOf(announcementModel.getTime())));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 进入删除状态
	 *
	 * @return
	 */
	public boolean handleItemLongClick() {
		// Returns true only when this call switches delete mode on, after clearing any earlier
		// choice; a long click while already in the mode returns false and changes nothing.
		boolean result = true;
		if (isDelete) {
			result = false;
		} else {
			mChooseAnnList.clear();
			setDelete(true);
			notifyDataSetChanged();
		}
		return result; 
	}
	
	public void selectOrNotAll() {
		// With 3 rows and 2 chosen the sizes differ, so all 3 are chosen; a second call finds 3 of
		// 3 chosen and clears them.
		if (isSelectAll()) {
			mChooseAnnList.clear();
			notifyDataSetChanged();
		} else {
			mChooseAnnList.clear();
			mChooseAnnList.addAll(mData);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除取消
	 */
	public void cancelDelete() {
		mChooseAnnList.clear();
		setDelete(false);
		notifyDataSetChanged();
	}
	
	
	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	/**
	 * 是否全选所有
	 *
	 * @return
	 */
	public boolean isSelectAll() {
		// Compares counts only, so an empty list with nothing chosen counts as all chosen.
		return mChooseAnnList.size() == mData.size();
	}
	
	public List<AnnouncementModel> getChooseAnnList() {
		return mChooseAnnList;
	}
	
	static class ViewHolder {
		ImageView mCheckImageView;
		ImageView mNotReadImageView;
		TextView mTitleTextView;
		TextView mTimeTextView;
		TextView mMsgTextView;
	}
}
