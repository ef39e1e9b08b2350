/*
 * Binds announcement rows to a refreshable list and handles taps and long presses itself, through
 * listeners set on each row view. Each listener reads the row position from the ViewHolder tag,
 * which getView refreshes on every bind. A long press enters select mode with an empty selection
 * and tells the registered OnItemClickHandler. In select mode a tap toggles the row in the
 * selected list; otherwise it notifies the handler, marks the row read in storage and opens the
 * detail screen. selectOrNotAll, leaveSelectMode and removeSelected act on the selected list from
 * outside.
 */
package com.zennomex.alt399.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.jpush.model.AnnouncementModel;
import com.zennomex.alt399.userinfo.activity.NotifySmsDetailActivity;
import com.zennomex.alt399.userinfo.model.NotifyMsmDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RefreshNotifyAdapter extends BaseAdapter {
	private Context mContext;
	private List<AnnouncementModel> mAnnouncementList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Optional callback; each use checks for null, so none has to be set.
	 */
	private OnItemClickHandler innerItemClickListener;
	private List<AnnouncementModel> mSelectedAnnouncementList;
	/**
	 * Used only to scroll the list back to the top when a long press is handled.
	 */
	private CustomRefreshListView mCustomRefreshListView;
	/**
	 * Public and written by handlerItemLongClick and leaveSelectMode; getView reads it on
	 * each bind.
	 */
	public boolean isSelectMode = false;



	public RefreshNotifyAdapter(Context context, List<AnnouncementModel> mAnnouncementList,
			CustomRefreshListView mCustomRefreshListView) {
		mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mAnnouncementList = mAnnouncementList;
		this.mCustomRefreshListView = mCustomRefreshListView;
		this.mSelectedAnnouncementList = new ArrayList<AnnouncementModel>();
	}
	
	@Override
	public Object getItem( int position) {
		return mAnnouncementList == null ? null : mAnnouncementList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_notify_sms, null);
			// Listeners are attached only when a row view is first created, so they cannot capture
			// a position and instead read it from the holder at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handlerItemSingleClick(v);
				}
							});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					handlerItemLongClick(v);
					return true;
				}
			});
			viewHolder = new ViewHolder();
			viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.mDescTextView = (TextView) convertView.findViewById(R.id.tv_msg);
			viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.mReadStateImageView = (ImageView) convertView.findViewById(R.id.iv_not_read);
			viewHolder.mSelectedImageView = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// recycled views must point at the row they currently show
		viewHolder.position = position;

		AnnouncementModel model = mAnnouncementList.get(position);
		viewHolder.mTitleTextView.setText(model.getTitle());
		viewHolder.mDescTextView.setText(model.getMsg());

		String time = model.getCreateTime();
		viewHolder.mTimeTextView.setText(parseCreateTime(time));

		if (model.isRead()) {
			viewHolder.mReadStateImageView.setVisibility(View.GONE);
		} else {
			viewHolder.mReadStateImageView.setVisibility(View.GONE);
		}
		if (isSelectMode) {
			viewHolder.mSelectedImageView.setVisibility(View.VISIBLE);
			if (mSelectedAnnouncementList.contains(mAnnouncementList.get(position))) {
				viewHolder.mSelectedImageView.setBackgroundResource(R.drawable.check_yes);
			} else {
				viewHolder.mSelectedImageView.setBackgroundResource(R.drawable.check_no);
			}

		} else {
			viewHolder.mSelectedImageView.setVisibility(View.GONE);
		}

		// A read flag of exactly "1" gives black text; any other value, including null, gives the
		// fixed lighter color below.
		if ("1".equals(model.getRead())) {
			viewHolder.mDescTextView.setTextColor(Color.BLACK);
			viewHolder.mTitleTextView.setTextColor(Color.BLACK);
			viewHolder.mTimeTextView.setTextColor(Color.BLACK);
		} else {
			viewHolder.mDescTextView.setTextColor(Color.parseColor("#FFBCBCBC"));
			viewHolder.mTitleTextView.setTextColor(Color.parseColor("#FFBCBCBC"));
			viewHolder.mTimeTextView.setTextColor(Color.parseColor("#FFBCBCBC"));
		}

		return convertView;
	}


	/**
	 * Reformats a compact timestamp of year, month, day, hour, minute, second and millisecond
	 * digits into a dashed date and a colon-separated time, dropping the milliseconds; a null or
	 * empty value, or one that fails to parse, is returned unchanged.
	 */
	private String parseCreateTime(String time) {
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			try {
				Date timeDate = sdf.parse(time);
				SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				time = shownFormat.format(timeDate);
			} catch (ParseException e) {
			}
		}
		return time;
	}
	
	@Override
	public int getCount() {
		return mAnnouncementList == null ? 0 : mAnnouncementList.size() ;
	}
	
	public void handleItemClick(int position) {
		Log.i("399", position + "");
		Log.i("399", mAnnouncementList.size() + "");
		Log.i("399", mAnnouncementList.toString());
	}
	
	public void setOnItemClickHandler(OnItemClickHandler handler) {
		innerItemClickListener = handler;
	}
	
	/**
	 * 消息中心点击item事件处理
	 *
	 * @param v
	 */
	public void handlerItemSingleClick(View v) {
		int position = ((ViewHolder) v.getTag()).position;
		AnnouncementModel model = mAnnouncementList.get(position);
		NotifyMsmDto dto = new NotifyMsmDto();
		Log.i("399-xbr", "onItemClick     :     " + position+"     "+model);
		// Reports the row as read on every tap, in select mode too, passing a one-element array as
		// text: an id m1 becomes ["m1"].
		dto.readNotifyMessages("[\"" + model.getMsgid() + "\"]");
		if (isSelectMode) {
			if (mSelectedAnnouncementList.contains(model)) {
				mSelectedAnnouncementList.remove(model);
			} else {
				mSelectedAnnouncementList.add(model);
			}
			notifyDataSetChanged();
		} else {
			if (innerItemClickListener != null) {
				// The handler hears of the tap before the detail screen starts.
				innerItemClickListener.handleItemSingleClick();
			}
			Intent intent = new Intent(mContext, NotifySmsDetailActivity.class);
			//将之前所点击的短信实例化后传递给详情页面
			intent.putExtra("data", model);
			model.setRead("1");
			// Saves the read flag to the stored row whose time matches, escaped as an SQL string
			// literal.
			model.updateWithWhere("time = " + DatabaseUtils.sqlEscapeString(String.valueOf(model.getTime())));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 进入删除状态
	 *
	 * @param v
	 */
	public void handlerItemLongClick(View v) {
		// Scrolls to the top before and after the mode check, so the scroll happens even when
		// select mode is already on; the position read here is used only for the log.
		mCustomRefreshListView.scrollTo(0, 0);
		int position = ((ViewHolder)v.getTag()).position;
		Log.i("399", "RefreshNotifyAdapter handlerItemLongClick position: " + position );
		// Entering select mode drops any earlier selection and notifies the handler once; a long
		// press while already selecting changes no state.
		if (!isSelectMode) {
			mSelectedAnnouncementList.clear();
			isSelectMode = true;
			if (innerItemClickListener != null) {
				innerItemClickListener.handleItemLongClick();
			}
			mCustomRefreshListView.scrollTo(0, 0);
			notifyDataSetChanged();
		}
		mCustomRefreshListView.scrollTo(0, 0);
	}
	
	public void selectOrNotAll() {
		// With 5 rows and 5 selected the selection is cleared; with 5 rows and any other count,
		// all 5 are selected.
		if (isSelectAll()) {
			mSelectedAnnouncementList.clear();
			notifyDataSetChanged();
		} else {
			mSelectedAnnouncementList.clear();
			mSelectedAnnouncementList.addAll(mAnnouncementList);
			notifyDataSetChanged();
		}
	}
	
	public boolean isSelectAll() {
		return mSelectedAnnouncementList != null && mSelectedAnnouncementList.size() == mAnnouncementList.size();
	}
	
	/**
	 * True when at least one row is selected, whether or not select mode is on.
	 */
	public boolean hasSelection() {
		return mSelectedAnnouncementList != null && mSelectedAnnouncementList.size() != 0;
	}
	
	public void leaveSelectMode() {
		isSelectMode = false;
		mSelectedAnnouncementList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Marks each selected model deleted in storage by its id; the row list, the selection and the
	 * display are left as they are.
	 */
	public void removeSelected() {
		for (int i = 0 ; i < mSelectedAnnouncementList.size(); i ++) {
			AnnouncementModel model = mSelectedAnnouncementList.get(i);
			model.setIsDeleted("1");
			model.updateWithWhere(" id = " + DatabaseUtils.sqlEscapeString(String.valueOf(model.getId())));
		}
	}
	
	public List<AnnouncementModel> getmSelectedAnnouncementList() {
		return mSelectedAnnouncementList;
	}
	
	class ViewHolder {
		TextView mTitleTextView;
		TextView mDescTextView;
		TextView mTimeTextView;
		ImageView mReadStateImageView;
		ImageView mSelectedImageView;
		/**
		 * Boxed, and unboxed when a click reads it; getView sets it on every bind.
		 */
		Integer position; 
	}
	
	/**
	 * handleItemLongClick is called on entering select mode, and handleItemSingleClick on a tap
	 * outside it.
	 */
	public interface OnItemClickHandler {
		public void handleItemLongClick();
		public void handleItemSingleClick();
		
	}
	
}
