/*
 * Shows the user's orders in a pull-to-refresh list and opens an order's detail screen when a row
 * is tapped. initData creates an OrderDto, registers this fragment as its delegate and requests
 * page 0 after a short delay. Results come back through modelDidFinishLoad, which reads the DTO's
 * mOrderResponeModel and either replaces or extends mOrderList according to current_status.
 * onRefresh, onFootRefresh and onActivityResult set pageNumber and current_status before each
 * request, so the finish callback knows which branch to take. OrderAdapter renders mOrderList,
 * mapping status and type codes to labels and icons.
 */
package com.zennomex.alt399.order.activity;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonFragment;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.order.model.OrderDto;
import com.zennomex.alt399.order.model.OrderModel;
import com.zennomex.alt399.order.model.OrderResponeModel;
import com.zennomex.alt399.order.model.OrderRetDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

public class OrderListFragment extends CommonFragment implements TTModelDelegate<OrderDto>, AdapterView.OnItemClickListener, CustomRefreshListView.RefreshListViewListener{
	
	private CustomRefreshListView mPullToRefreshListView;
	// 请求参数
	private int pageNumber = 0;
	private static final int PULL_REFRESH = 1;//下拉刷新
	private static final int LOAD_MORE = 2;//加载更多
	private static final int NORMER = 3;//正常
	/**
	 * Starts as NORMER, so the first load from initData goes through the NORMER branch. That
	 * branch replaces the list and can turn load-more on but never off.
	 */
	private int  current_status = NORMER;
	private OrderAdapter mOrderAdapter ;					//订单列表的适配器
	private OrderDto mOrderDto;								// Dto
	/**
	 * Null until the first successful response. Refresh and the first load replace it, and
	 * load-more appends to it. The adapter reads this field on every call, so reassigning it and
	 * calling notifyDataSetChanged is enough to show new data.
	 */
	private List<OrderModel> mOrderList;								// 列表数据
	private TextView mHeaderTitleTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order, null);
	}
	
	@Override
	public void initData() {
		mOrderDto = new OrderDto();
		mOrderDto.addDelegate(this);
		// The runnable uses mPullToRefreshListView, which initView assigns, so initView must have
		// run before the 500 ms delay ends.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mOrderDto.loadOrderList(pageNumber);
				mPullToRefreshListView.setRefreshing();
			}
		}, 500);
	}
	
	@Override
	protected void initView() {
		// 设置menu图标
		setMenuIconHandler();
		// ListView
		mPullToRefreshListView = (CustomRefreshListView) getView().findViewById(R.id.lv_my_order);
		mPullToRefreshListView.setDefaultEmptyView();		// 设置空数据
		mPullToRefreshListView.setRefreshListViewListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mHeaderTitleTextView = (TextView) getView().findViewById(R.id.header_title_textview);
		mHeaderTitleTextView.setText("我的订单");
		mOrderAdapter = new OrderAdapter();
		mPullToRefreshListView.setAdapter(mOrderAdapter);
		
	}
	@Override
	public void modelDidStartLoad(OrderDto model) {
		
	}
	@Override
	public void modelDidFinishLoad(OrderDto model) {
		// The refresh indicator stops before the response code is checked, so it stops for every
		// completed load, including error codes.
		mPullToRefreshListView.onRefreshComplete();
		OrderResponeModel orderResponeModel = model.mOrderResponeModel;
		// Code "0001" shows the server's desc and sends the user to login; the list is left
		// untouched in that case.
		if ("0001".equals(model.mOrderResponeModel.code)) {
			Toast.makeText(getActivity(), model.mOrderResponeModel.desc, Toast.LENGTH_LONG).show();
			AltApplication.mApplication.exitAllAndLogin();
		} else {
			String code = orderResponeModel.code;
			// These logs read retData before any code check, so they are skipped for a response
			// without retData.
			if (orderResponeModel.retData != null) {
				Log.e("lastPage", orderResponeModel.retData.getLastPage());
				Log.e("max", orderResponeModel.retData.getMax());
				Log.e("offset", orderResponeModel.retData.getOffset());
			}
			// current_status was set by whichever method sent the last request, so it decides
			// whether the response replaces or extends the list.
			switch (current_status) {
			case PULL_REFRESH:
				if ("0000".equals(code)) {
					if (mOrderList != null) {
						mOrderList.clear();
					}
					// The old list is cleared and then the new page replaces it, so page 0 becomes
					// the whole list.
					mOrderList = orderResponeModel.retData.getOrders();
					// Load-more is enabled only when a full page came back, and a short first page
					// turns it off.
					if (mOrderList.size() >= mPullToRefreshListView.defaultPageSize) {
						mPullToRefreshListView.setCanLoadMore(true);	
					} else {
						mPullToRefreshListView.setCanLoadMore(false);
					}
					mOrderAdapter.notifyDataSetChanged();
				}
				break;
			case LOAD_MORE:
				if ("0000".equals(code)) {
					 OrderRetDataModel  retData = orderResponeModel.retData; 
					 List<OrderModel> loadMoreOrders = retData.getOrders();
					 // mOrderList must already be non-null here. Load-more is only enabled after a
					 // page has been shown, which keeps that true.
					 mOrderList.addAll(loadMoreOrders);
					 // lastPage must be an integer string. 1 turns load-more off, and any other
					 // value leaves it as it was.
					 int lastPage = Integer.parseInt(retData.getLastPage());
					 if (lastPage == 1) {
						mPullToRefreshListView.setCanLoadMore(false);
					}
					mOrderAdapter.notifyDataSetChanged();
				}
				break;
				
			case NORMER:
				if ("0000".equals(code)) {
					mOrderList = orderResponeModel.retData.getOrders();
					if (mOrderList.size() >= mPullToRefreshListView.defaultPageSize) {
						mPullToRefreshListView.setCanLoadMore(true);	
					}
					mOrderAdapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
		}

	}
	
	@Override
	public void modelDidFailLoadWithError(OrderDto model, Throwable error) {
		super.modelDidFailLoadWithError(model, error);
		// A failed load-more asks for the same page next time.
		if (current_status == LOAD_MORE) {
			pageNumber--;
		}
		mPullToRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void modelDidCancelLoad(OrderDto model) {
		
	}
	
	@Override
	public void onRefresh() {
		// A refresh always starts again from page 0, whatever page load-more had reached.
		pageNumber = 0;
		current_status = PULL_REFRESH;
		mOrderDto.loadOrderList(pageNumber);
	}
	
	@Override
	public void onFootRefresh() {
		// The page number advances before the request is sent; a failed load takes it back.
		pageNumber++;
		current_status = LOAD_MORE;
		mOrderDto.loadOrderList(pageNumber);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of mOrderList indices, so position 1 opens order 0.
		int fixPosition = position-1;
		Intent intent = new Intent(AltApplication.getApplication(), OrderDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("order", mOrderList.get(fixPosition));
		intent.putExtras(b);
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from the detail screen, logged as a successful cancellation, reloads from
		// page 0 through the PULL_REFRESH branch. The indicator is shown from code here rather
		// than by a pull.
		if (requestCode == 1 && resultCode == 2) {
			pageNumber = 0;
			Log.e("399", "订单取消成功");
			current_status = PULL_REFRESH;
			mPullToRefreshListView.setRefreshing();
			mOrderDto.loadOrderList(pageNumber);
		}
	}
	
	/**
	 * Holds one row's views so a recycled row skips the findViewById lookups; it is stored as the
	 * row view's tag.
	 */
	static class ViewHolder{
		TextView mOrderIdTextView;			//订单ID
		TextView mOrderStatusTextView;		//订单状态
		TextView mStartPlaceTextView;		//起点
		TextView mEndPlaceTextView;			//终点
		TextView mDistanceTextView;			//距离
		TextView mDataTextView;				//时间
		ImageView mAppointImageView;		//预约订单图片
		ImageView mExpireImageView;			//失效订单图片
	}

	class OrderAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null or empty list both give zero rows, so the list's empty view shows.
			return (mOrderList!=null&&mOrderList.size()>0) ? mOrderList.size():0;
		}
		
		@Override
		public Object getItem(int position) {
			return mOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(AltApplication.getApplication(), R.layout.car_order_item, null);
				holder.mAppointImageView = (ImageView) convertView.findViewById(R.id.iv_appoint);
				holder.mOrderIdTextView = (TextView) convertView.findViewById(R.id.tv_order_id);
				holder.mOrderStatusTextView = (TextView) convertView.findViewById(R.id.tv_order_status);
				holder.mStartPlaceTextView = (TextView) convertView.findViewById(R.id.tv_start_place);
				holder.mEndPlaceTextView = (TextView) convertView.findViewById(R.id.tv_end_place);
				holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.mDataTextView = (TextView) convertView.findViewById(R.id.tv_data);
				holder.mExpireImageView = (ImageView) convertView.findViewById(R.id.iv_expire);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderModel orderModel = mOrderList.get(position);
			holder.mOrderIdTextView.setText(orderModel.getOrderId());
			// Status "3" or "4" shows the expired icon. Status "0" or "4" reads as not taken, "-1"
			// as closed, and any other status shows rated or unrated. A driverScores of empty or
			// the literal text "null" counts as unrated.
			if (orderModel.getStatus().equals("3") || orderModel.getStatus().equals("4")) {
				holder.mExpireImageView.setVisibility(View.VISIBLE);
			} else {
				holder.mExpireImageView.setVisibility(View.GONE);
			}
			if (orderModel.getStatus().equals("0") ||orderModel.getStatus().equals("4")) {
				holder.mOrderStatusTextView.setText("未接单");
			} else if (orderModel.getStatus().equals("-1")) {
				holder.mOrderStatusTextView.setText("交易关闭");
			} else {
				if (TextUtils.isEmpty(orderModel.getDriverScores()) || orderModel.getDriverScores().equals("null")) {
					holder.mOrderStatusTextView.setText("未评价");
				} else {
					holder.mOrderStatusTextView.setText("已评价");
				}
			}
			holder.mStartPlaceTextView.setText(orderModel.getFromEdited());
			holder.mEndPlaceTextView.setText(orderModel.getToEdited().trim());
			if (TextUtils.isEmpty(orderModel.getDistance()) || orderModel.getDistance().equals("null")) {
				holder.mDistanceTextView.setText("距离0公里");
			} else {
				// The distance string is parsed as an integer, integer-divided by 100, then
				// divided by 10.0. This keeps one decimal by truncation: "12345" gives 123, then
				// 12.3.
				holder.mDistanceTextView.setText("距离"+Integer.parseInt(orderModel.getDistance()) / 100 / 10.0+"公里");
			}
			// startTime is parsed as yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm. substring(2)
			// drops the first two year digits. If parsing fails, the date text is left as it was.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = format.parse(orderModel.getStartTime());
				holder.mDataTextView.setText(newFormat.format(date).substring(2));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Order type "2" shows the appointment icon. Other types hide it with INVISIBLE, which
			// keeps its space in the row layout.
			if (orderModel.getOrderType().equals("2")) {
				//预约
				holder.mAppointImageView.setVisibility(View.VISIBLE);
			} else {
				holder.mAppointImageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
