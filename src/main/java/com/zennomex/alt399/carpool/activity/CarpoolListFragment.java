/*
 * Shows a paged, pull-to-refresh list of carpool offers that CarpoolDto fetches and then reports
 * back to this fragment, its delegate. Each request comes from one of five places: the delayed
 * first load, a pull-to-refresh, a load-more, a filter confirmation or a reload asked for by a
 * child screen. Each sets currentState before it is sent, and modelDidFinishLoad reads that state
 * to decide whether to replace carpoolList or append to it. The adapter draws every row from that
 * one shared list. The four filter strings are kept between requests while isFilter is set, and
 * each request's offset is pageNumber times pageSize.
 */
package com.zennomex.alt399.carpool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.R;
import com.zennomex.alt399.carpool.model.CarpoolDto;
import com.zennomex.alt399.carpool.model.CarpoolListRetDataModel;
import com.zennomex.alt399.carpool.model.CarpoolModel;
import com.zennomex.alt399.common.activity.CommonFragment;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.common.widget.FilterDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

public class CarpoolListFragment extends CommonFragment implements
		AdapterView.OnItemClickListener, CustomRefreshListView.RefreshListViewListener, View.OnClickListener,
		TTModelDelegate<CarpoolDto> {
	private CustomRefreshListView mPullToRefreshListView;
	private TextView mHeaderTitleTextView;
	private TextView mFilterTextView;
	private FilterDialog mFilterDialog;
	private Button mPublishCarpoolButton;
	private LinearLayout mBack;
	private CarpoolAdapter mCarpoolAdapter;
	/**
	 * Offset for the first request in initData only; nothing else in this fragment changes or
	 * reads it.
	 */
	private int offset = 0;
	private int pageSize = 15;
	/**
	 * Zero-based page index; the request offset is pageNumber * pageSize, so page 2 with 15 rows
	 * asks from offset "30".
	 */
	private int pageNumber = 0;
	private CarpoolDto mCarpoolDto;
	private List<CarpoolModel> carpoolList;

	/**
	 * Tells modelDidFinishLoad how to merge a response; STATE_NORMER holds only until the first
	 * refresh, load-more or filter, since nothing sets it again.
	 */
	private final int STATE_NORMER = 1;
	private final int STATE_REFRESH = 2;
	private final int STATE_LOADMORE = 3;
	private int currentState = STATE_NORMER;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Filter criteria sent with every list request; clearQueryUnlessFiltered empties them while
	 * isFilter is false.
	 */
	private String seatRemain="";
	private String departTime="";
	private String qFromAddr="";
	private String qToAddr="";
	private boolean isFilter=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_carpool, null);
	}

	@Override
	public void initData() {
		mCarpoolDto = new CarpoolDto();
		mCarpoolDto.addDelegate(this);
		// The first page is requested half a second later on this thread's looper, and the
		// runnable uses mPullToRefreshListView, so initView must have assigned it by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mCarpoolDto.getCarpoolList(seatRemain,departTime, qFromAddr,
						 qToAddr, "" + offset,"" + pageSize, "");
				 mPullToRefreshListView.setRefreshing();	
			}
		}, 500);
		
	}

	@Override
	protected void initView() {
		setMenuIconHandler();;
		// The shared image loader is set up here, before the adapter asks it to show any avatar.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(AltApplication.getApplication()));
		mHeaderTitleTextView = (TextView) getView().findViewById(
				R.id.header_title_textview);
		mFilterTextView=(TextView) getView().findViewById(R.id.tv_filter);
		mPublishCarpoolButton = (Button) getView().findViewById(
				R.id.bt_publish_carpool);
		mPullToRefreshListView = (CustomRefreshListView) getView()
				.findViewById(R.id.lv_carpool);
		mHeaderTitleTextView.setText("拼车");
		mFilterTextView.setVisibility(View.VISIBLE);
		mFilterTextView.setOnClickListener(this);
		mPublishCarpoolButton.setOnClickListener(this);
		mPullToRefreshListView.setDefaultEmptyView();
		mPullToRefreshListView.setRefreshListViewListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);

		mCarpoolAdapter = new CarpoolAdapter();
		mPullToRefreshListView.setAdapter(mCarpoolAdapter);
		
		// The menu's filter entry closes the popup and opens the same dialog as the filter text.
		setFilterClickHandler(new ClickHandler(){
			//处理menu点击后的动作
			@Override
			public void handleClick() {
				popupWindow.dismiss();
				showFilter();
			}});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_filter:
			// 筛选拼车
			showFilter();
			break;
		case R.id.bt_publish_carpool:
			// 发布拼车
			Intent intent = new Intent(AltApplication.getApplication(),
					CarpoolPublishActivity.class);
			// Request code 1 is shared with the detail screen, and onActivityResult checks for it.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	private void showFilter() {
		if (mFilterDialog == null) {
			mFilterDialog = new FilterDialog(getActivity());
		}
		// The dialog is built once and reused, but a new listener is registered on each showing.
		mFilterDialog.registerListener(new FilterDialog.DlgListener() {

			@Override
			public void confirm() {
				// Clearing first keeps a time left blank in the dialog from carrying over the
				// previous filter's value.
				seatRemain="";
				departTime="";
				qFromAddr="";
				qToAddr="";
				seatRemain = mFilterDialog.mRemain;
				if (!TextUtils.isEmpty(mFilterDialog.mStartTimeEditText
						.getText().toString())) {
					String startTime = mFilterDialog.mStartTimeEditText
							.getText().toString();
					// Dashes, spaces and colons are stripped, so an entry shaped "yyyy-MM-dd
					// HH:mm" becomes twelve digits, and "00" seconds are appended before the ":"
					// separator.
					startTime = startTime.replaceAll("-", "");
					startTime = startTime.replaceAll(" ", "");
					startTime = startTime.replaceAll(":", "");
					departTime = startTime + "00:";
				}
				if (!TextUtils.isEmpty(mFilterDialog.mEndTimeEditText.getText()
						.toString().trim())) {
					String endTime = mFilterDialog.mEndTimeEditText.getText()
							.toString().trim();
					endTime = endTime.replaceAll("-", "");
					endTime = endTime.replaceAll(" ", "");
					endTime = endTime.replaceAll(":", "");
					// The range is sent as start + "00:" + end + "00"; with only an end time it
					// becomes ":" + end + "00", and with only a start time the string ends at the
					// colon.
					if (TextUtils.isEmpty(departTime)) {
						departTime = ":" + endTime + "00";
					} else {
						departTime += endTime + "00";
					}
				}
				qFromAddr = mFilterDialog.mStartPlaceEditText.getText()
						.toString();
				qToAddr = mFilterDialog.mEndPlaceEditText.getText().toString();
				currentState = STATE_REFRESH;
				// Once set, the filter stays in force for later pull-to-refresh and load-more
				// requests until a child screen asks for a reload, since clearQueryUnlessFiltered()
				// only clears the criteria while this is false.
				isFilter=true;
				showLoading();
				mPullToRefreshListView.setRefreshing();	
				// A filtered query restarts at offset 0, so paging restarts with it.
				pageNumber = 0;
				mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr,
						qToAddr, "0", "" + pageSize, "");
			}
		});
		mFilterDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is one ahead of the index into carpoolList, as this subtraction
		// assumes.
		int fixPosition = position - 1;
		Intent intent = new Intent(AltApplication.getApplication(),
				CarpoolDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("carpoolModel", carpoolList.get(fixPosition));
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	public void modelDidStartLoad(CarpoolDto model) {
		Log.e("modelDidStartLoad", "modelDidStartLoad");
	}

	@Override
	public void modelDidFinishLoad(CarpoolDto model) {
		Log.e("modelDidFinishLoad", "modelDidFinishLoad");
		hiddenLoading();
		mPullToRefreshListView.onRefreshComplete();
		String code = model.mCarpoolListResponeModel.code;
		CarpoolListRetDataModel retData = model.mCarpoolListResponeModel.retData;
		// All three cases apply only when the code is "0000"; any other code closes the indicators
		// but leaves the list and the load-more setting unchanged.
		switch (currentState) {
		// 普通。第一次加载
		case STATE_NORMER:
			if ("0000".equals(code)) {
				carpoolList = retData.getCarpoolList();
				int lastPage = Integer.parseInt(retData.getLastPage());
				// A lastPage of 1 turns off load-more, and any other number turns it back on.
				if (lastPage == 1) {
					mPullToRefreshListView.setCanLoadMore(false);
				} else {
					mPullToRefreshListView.setCanLoadMore(true);
				}
				mCarpoolAdapter.notifyDataSetChanged();
			}
			break;
		// 刷新
		case STATE_REFRESH:
			if ("0000".equals(code)) {
				if (carpoolList != null) {
					carpoolList.clear();
				}
				carpoolList = retData.getCarpoolList();
				Log.e("399", carpoolList.toString());
				int lastPage = Integer.parseInt(retData.getLastPage());
				if (lastPage == 1) {
					mPullToRefreshListView.setCanLoadMore(false);
				} else {
					mPullToRefreshListView.setCanLoadMore(true);
				}
				mCarpoolAdapter.notifyDataSetChanged();
			}
			break;
		// 加载更多
		case STATE_LOADMORE:
			if ("0000".equals(code)) {
				List<CarpoolModel> moreCarpools = retData.getCarpoolList();
				// Load-more appends the new page to the list already shown instead of replacing
				// it.
				carpoolList.addAll(moreCarpools);
				int lastPage = Integer.parseInt(retData.getLastPage());
				if (lastPage == 1) {
					mPullToRefreshListView.setCanLoadMore(false);
				} else {
					mPullToRefreshListView.setCanLoadMore(true);
				}
				mCarpoolAdapter.notifyDataSetChanged();
			}
			break;

		}
	}

	@Override
	public void modelDidFailLoadWithError(CarpoolDto model, Throwable error) {
		super.modelDidFailLoadWithError(model, error);
		Log.e("Error", "Error");
		// On failure the refresh indicator and loading view are closed, and the list is left as it
		// was; a failed load-more asks for the same page next time.
		if (currentState == STATE_LOADMORE) {
			pageNumber--;
		}
		mPullToRefreshListView.onRefreshComplete();
		hiddenLoading();
	}

	@Override
	public void modelDidCancelLoad(CarpoolDto model) {

	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at offset 0, since pageNumber is reset before the offset is
		// computed.
		pageNumber = 0;
		currentState = STATE_REFRESH;
		clearQueryUnlessFiltered();
		Log.e("399", seatRemain+"-"+departTime+"-"+qFromAddr+"-"+qToAddr);
		mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr,
				qToAddr, "" + (pageNumber * pageSize), "" + pageSize, "");
	}

	@Override
	public void onFootRefresh() {
		currentState = STATE_LOADMORE;
		// The page is advanced before the request, so its offset points past the rows already
		// loaded; modelDidFailLoadWithError steps it back on failure.
		pageNumber++;
		clearQueryUnlessFiltered();
		Log.e("399", seatRemain+"-"+departTime+"-"+qFromAddr+"-"+qToAddr);
		mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr,
				qToAddr, "" + (pageNumber * pageSize), "" + pageSize, "");
	}

	/**
	 * Renders rows straight from the fragment's carpoolList, so it must be notified after every
	 * change to that list.
	 */
	class CarpoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows, so the list view shows its empty view
			// before the first load.
			return carpoolList != null && carpoolList.size() > 0 ? carpoolList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return carpoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and then recycled, with their child views cached in a
			// ViewHolder tag to avoid repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AltApplication.getApplication(),
						R.layout.carpool_item, null);
				holder.mHeadSculptureImageView = (ImageView) convertView
						.findViewById(R.id.iv_head_sculpture);
				holder.mUserNameTextView = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.mFromPlaceTextView = (TextView) convertView
						.findViewById(R.id.tv_from_place);
				holder.mEndPlaceTextView = (TextView) convertView
						.findViewById(R.id.tv_end_place);
				holder.mStartTimeTextView = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.mSeatLeftTextView = (TextView) convertView
						.findViewById(R.id.tv_seat_left);
				holder.mExpireImageView=(ImageView) convertView
						.findViewById(R.id.iv_expire);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarpoolModel carpoolModel = carpoolList.get(position);
			// An isExpire of "0" shows the expire badge; any other value hides it, which also
			// resets a recycled row.
			if(carpoolModel.getIsExpire().equals("0")){
				holder.mExpireImageView.setVisibility(View.VISIBLE);
			}else{
				holder.mExpireImageView.setVisibility(View.GONE);
			}
			// Without a head picture URL, the avatar is chosen from sex: empty gives the default
			// image, "1" the male image and any other value the female image.
			if (TextUtils.isEmpty(carpoolModel.getMcUser().getHeadPicUrl()))
			{
				Log.e("399",carpoolModel.getMcUser().getUserDisplayName()+"性别"+carpoolModel
						.getMcUser().getSex());
				if(TextUtils.isEmpty(carpoolModel
					.getMcUser().getSex())){
					holder.mHeadSculptureImageView
							.setImageResource(R.drawable.user_avatar_default);
				}else if(carpoolModel
						.getMcUser().getSex().equals("1")){
					holder.mHeadSculptureImageView
							.setImageResource(R.drawable.user_avatar_male);
				}
				else {
					holder.mHeadSculptureImageView
							.setImageResource(R.drawable.user_avatar_female);
				} 
			}else{
				// Remote avatars are cached in memory and on disk, and spaces are removed from the
				// URL before loading.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
imageLoader.displayImage(carpoolModel
		.getMcUser().getHeadPicUrl().replace(" ", ""), holder.mHeadSculptureImageView, options);
			}	    
			holder.mUserNameTextView.setText(carpoolModel
					.getMcUser().getUserDisplayName());
			// Departure times arrive as "yyyyMMddHHmmss" and are shown as "yyyy-MM-dd HH:mm". When
			// parsing fails, the row shows no time.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");		
			try {
				Date date = format.parse(carpoolModel.getDepartTime());
				holder.mStartTimeTextView.setText("预计："+newFormat.format(date)+"出发");
			} catch (ParseException e) {
				e.printStackTrace();
				holder.mStartTimeTextView.setText("");
			}
			holder.mSeatLeftTextView.setText(carpoolModel.getSeatLeft());
			// An empty place is shown empty, so a recycled row does not keep its previous text.
			if (!TextUtils.isEmpty(carpoolModel.getFromEdit())) {
				holder.mFromPlaceTextView.setText(carpoolModel.getFromEdit());
			} else {
				holder.mFromPlaceTextView.setText("");
			}
			if (!TextUtils.isEmpty(carpoolModel.getToEdit())) {
				holder.mEndPlaceTextView.setText(carpoolModel.getToEdit());
			} else {
				holder.mEndPlaceTextView.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without calling
	 * findViewById again.
	 */
	static class ViewHolder {
		ImageView mHeadSculptureImageView;
		TextView mUserNameTextView;
		TextView mFromPlaceTextView;
		TextView mEndPlaceTextView;
		TextView mStartTimeTextView;
		TextView mSeatLeftTextView;
		ImageView mExpireImageView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from a child screen asks for a full reload with every filter field empty,
		// restarting from the first page; later pages follow it unfiltered.
		if (requestCode == 1 && resultCode == 2) {
			Log.e("399", "刷新");
			pageNumber = 0;
			currentState = STATE_REFRESH;
			// Clearing isFilter lets the next refresh or load-more empty the stored criteria,
			// which this request does not touch itself.
			isFilter = false;
			mPullToRefreshListView.setRefreshing();	
			// The request is sent one second later, without holding up the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mCarpoolDto.getCarpoolList("","", "",
							"","" + (pageNumber * pageSize), "" + pageSize, "");
				}
			}, 1000);

		}
	}
	/**
	 * Empties the stored criteria only when no dialog filter is active, so unfiltered refresh and
	 * load-more requests send empty fields.
	 */
	private void clearQueryUnlessFiltered(){
		if(!isFilter){
			seatRemain="";
			departTime="";
			qFromAddr="";
			qToAddr="";
		}
	}
}
