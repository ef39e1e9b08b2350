/*
 * Shows one carpool's details and actions: a driving route on a Baidu map, departure time and
 * places, a horizontal strip of members padded with empty seats, and the current user's call-car
 * order. init reads the CarpoolModel from the launching intent and starts two asynchronous
 * requests: a detail fetch through CarpoolDto and a driving route search. Their results arrive in
 * modelDidFinishLoad, which dispatches on the response tag, and in onGetDrivingRouteResult. Each
 * successful detail, join or kick response replaces mCarpoolModel and re-runs updateUI. updateUI
 * derives isJoined and mPromoterPosition, which the click handlers and the member adapter then
 * read. Joining takes a detour through CarpoolChooseAboardActivity and completes in
 * onActivityResult.
 */
package com.zennomex.alt399.carpool.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.McDriverModel;
import com.zennomex.alt399.carpool.model.CarpoolDto;
import com.zennomex.alt399.carpool.model.CarpoolModel;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.HorizontalListView;
import com.zennomex.alt399.common.widget.MyDialog;
import com.zennomex.alt399.login.model.CarpoolUserModel;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.order.model.OrderModel;
import com.zennomex.alt399.userinfo.activity.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

import thirdpart.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import thirdpart.baidu.mapapi.overlayutil.OverlayManager;

/**
 * Receives clicks, member-strip taps and long presses, CarpoolDto load callbacks and route-plan
 * results.
 */
public class CarpoolDetailActivity extends CommonActivity implements
		View.OnClickListener, TTModelDelegate<CarpoolDto>,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, OnGetRoutePlanResultListener {

	private LinearLayout mBack;
	private TextView mJoinTextView;
	private TextView mTitleTextView;
	private TextView mStartTimeTextView;
	private TextView mStartPlaceTextView;
	private TextView mEndPlaceTextView;
	private HorizontalListView mHorizontalListview;
	private TextView mDescTextView;
	private LinearLayout mManageCarpollLinearLayout;
	private Button mCallCarButton;
	private Button mDeleteCarpoolButton;
	private LinearLayout mCallingCarLinearLayout;
	private TextView mOrderMoreTextView;
	private TextView mOrderIdTextView;
	private TextView mOrderTimeTextView;
	private TextView mOrderStatusTextView;
	private LinearLayout mDriverInfoLinearLayout;
	private TextView mDriverTextView;
	private Button mCallButton;

	/**
	 * Replaced wholesale by each successful detail, join or kick response; updateUI and the
	 * adapter read whatever instance is current.
	 */
	private CarpoolModel mCarpoolModel;
	private CarpoolDto mCarpoolDto;

	private RemainPersonAdapter remainPersonAdapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Recomputed by every updateUI call: true only when a member row's user id matches the cached
	 * current user's id.
	 */
	private boolean isJoined;
	/**
	 * Index in the member list of the row whose user id equals the organizer's id; the adapter
	 * shows the mark image only at this index.
	 */
	private int mPromoterPosition;
	private boolean hasDriver;

	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	// 搜索相关
	RoutePlanSearch mSearch = null;
	RouteLine mroute = null;
	OverlayManager mrouteOverlay = null;

	/**
	 * Request code for CarpoolChooseAboardActivity; onActivityResult handles only this code paired
	 * with that activity's result code.
	 */
	public static final int REQUEST_ABOARD_CODE = 1;

	/**
	 * Both taken from the first call-car entry in updateUI; orderModel is what the calling-car row
	 * opens in OrderDetailActivity.
	 */
	private String orderId;
	private OrderModel orderModel;
	/**
	 * Call-car orders returned with the detail; updateUI and the call button use only element 0.
	 */
	private List<OrderModel> mCallcarList;

	@Override
	protected void initView() {

		// init runs first because it initializes the map SDK, which must happen before the layout
		// containing the MapView is inflated. It also loads the intent model and starts both
		// requests.
		init();

		setContentView(R.layout.activity_carpool_detail);

		mBack = (LinearLayout) findViewById(R.id.ll_back);
		mJoinTextView = (TextView) findViewById(R.id.tv_join);
		mStartTimeTextView = (TextView) findViewById(R.id.tv_start_time);
		mStartPlaceTextView = (TextView) findViewById(R.id.tv_start_place);
		mEndPlaceTextView = (TextView) findViewById(R.id.tv_end_place);
		mHorizontalListview = (HorizontalListView) findViewById(R.id.horizontal_listview);
		mDescTextView = (TextView) findViewById(R.id.tv_desc);
		
		mManageCarpollLinearLayout = (LinearLayout) findViewById(R.id.ll_manage_carpoll);
		mCallCarButton = (Button) findViewById(R.id.bt_call_car);
		mDeleteCarpoolButton = (Button) findViewById(R.id.bt_delete_carpool);

		mCallingCarLinearLayout = (LinearLayout) findViewById(R.id.ll_calling_car);
		mOrderMoreTextView = (TextView) findViewById(R.id.tv_order_more);
		mOrderIdTextView = (TextView) findViewById(R.id.tv_order_id);
		mOrderTimeTextView = (TextView) findViewById(R.id.tv_order_time);
		mOrderStatusTextView = (TextView) findViewById(R.id.tv_order_status);
		mDriverInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_driver_info);
		mDriverTextView = (TextView) findViewById(R.id.tv_driver);
		mCallButton = (Button) findViewById(R.id.bt_call);

		mTitleTextView = (TextView) findViewById(R.id.tv_title);

		mBack.setOnClickListener(this);
		mJoinTextView.setOnClickListener(this);
		mCallingCarLinearLayout.setOnClickListener(this);
		mCallButton.setOnClickListener(this);
		mCallCarButton.setOnClickListener(this);
		mDeleteCarpoolButton.setOnClickListener(this);

		// 初始化Map
		mMapView = (MapView) findViewById(R.id.bmapView);
		// mBaiduMap must be set here, before the route result arrives, because
		// onGetDrivingRouteResult draws onto it.
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(false);
	}

	private void init() {
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

		Intent intent = getIntent();
		// The launching intent must carry a serializable "carpoolModel" extra; this cast and the
		// following getCarpoolId calls assume it is present.
		mCarpoolModel = (CarpoolModel) intent.getExtras().getSerializable(
				"carpoolModel");
		Log.e("399", mCarpoolModel.getCarpoolId());

		mCarpoolDto = new CarpoolDto();
		// Registering as delegate before the request lets this activity receive modelDidFinishLoad
		// with tag "carpoolItem".
		mCarpoolDto.addDelegate(this);
		// 获得拼车详情
		mCarpoolDto.getCarpoolItem(mCarpoolModel.getCarpoolId());

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// 处理驾车路线数据
		if (!TextUtils.isEmpty(mCarpoolModel.getFromLatitude())
				&& !TextUtils.isEmpty(mCarpoolModel.getFromLongitude())
				&& !TextUtils.isEmpty(mCarpoolModel.getToLatitude())
				&& !TextUtils.isEmpty(mCarpoolModel.getToLongitude())) {

			LatLng from = new LatLng(Double.parseDouble(mCarpoolModel
					.getFromLatitude()), Double.parseDouble(mCarpoolModel
					.getFromLongitude()));
			LatLng dest = new LatLng(Double.parseDouble(mCarpoolModel
					.getToLatitude()), Double.parseDouble(mCarpoolModel
					.getToLongitude()));
			PlanNode stNode = PlanNode.withLocation(from);
			PlanNode enNode = PlanNode.withLocation(dest);
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
					.to(enNode));
		}
	}

	private void updateUI() {
		// Reset before scanning the member list, so a user who was kicked or who quit no longer
		// counts as joined after the model is replaced.
		isJoined = false;
		// An edited place name takes priority over the original one, and the literal province
		// prefix is stripped from whichever is shown.
		if (TextUtils.isEmpty(mCarpoolModel.getFromEdit())) {
			mStartPlaceTextView.setText(mCarpoolModel.getFrom().replaceAll(
					"福建省", ""));
		} else {
			mStartPlaceTextView.setText(mCarpoolModel.getFromEdit().replaceAll(
					"福建省", ""));
		}
		if (TextUtils.isEmpty(mCarpoolModel.getToEdit())) {
			mEndPlaceTextView.setText(mCarpoolModel.getTo()
					.replaceAll("福建省", ""));
		} else {
			mEndPlaceTextView.setText(mCarpoolModel.getToEdit().replaceAll(
					"福建省", ""));
		}

		// Departure time arrives as compact digits in the first pattern and is shown in the
		// second, e.g. 20240105083000 becomes 2024-01-05 08:30. A parse failure leaves the time
		// field unchanged.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = format.parse(mCarpoolModel.getDepartTime());
			mStartTimeTextView.setText(newFormat.format(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDescTextView.setText(mCarpoolModel.getContent());

		// 剩余空位=最大成员数-已经加入成员+1
		int remain = Integer.parseInt(mCarpoolModel.getUserMax().trim())
				- mCarpoolModel.getJoinMcUserList().size() + 1;
		if (remain > 0) {
			for (int i = 0; i < remain; i++) {
				// Placeholders have no user id; the click handlers, long-press handler and
				// call-car count all use an empty id to recognize an empty seat.
				CarpoolUserModel carpoolUserModel = new CarpoolUserModel();
				carpoolUserModel.setNickName("(空位)");
				mCarpoolModel.getJoinMcUserList().add(carpoolUserModel);
			}
		}
		remainPersonAdapter = new RemainPersonAdapter();
		for (int i = 0; i < mCarpoolModel.getJoinMcUserList().size(); i++) {
			// Placeholders are skipped here; every real row is compared with the current user
			// (setting isJoined) and with the organizer (setting mPromoterPosition).
			if (!TextUtils.isEmpty((mCarpoolModel.getJoinMcUserList().get(i))
					.getUserId())) {
				if (mCarpoolModel
						.getJoinMcUserList()
						.get(i)
						.getUserId()
						.trim()
						.equals(AltUserCache.shareInstance().getUserModel()
								.getUserId().trim())) {
					isJoined = true;
				}
				if (mCarpoolModel
						.getJoinMcUserList()
						.get(i)
						.getUserId()
						.trim()
						.equals(mCarpoolModel.getMcUser().getUserId())) {
					mPromoterPosition = i;
				}
			}
		}

		mHorizontalListview.setAdapter(remainPersonAdapter);
		mHorizontalListview.setOnItemClickListener(this);
		mHorizontalListview.setOnItemLongClickListener(this);

		if (isJoined) {
			mJoinTextView.setText("退出");
		} else {
			mJoinTextView.setText("加入");
		}

		// The organizer cannot join or quit their own carpool, so the join button is hidden and
		// the management buttons and order-more link are shown instead.
		if (mCarpoolModel
				.getMcUser()
				.getUserId()
				.equals(AltUserCache.shareInstance().getUserModel().getUserId()
						.trim())) {
			mJoinTextView.setVisibility(View.GONE);
			mManageCarpollLinearLayout.setVisibility(View.VISIBLE);
			mOrderMoreTextView.setVisibility(View.VISIBLE);
		}

		// 拼车已过期
		if (mCarpoolModel.getIsExpire().equals("0")) {
			mJoinTextView.setVisibility(View.GONE);
			mCallCarButton
					.setBackgroundResource(R.drawable.common_gray_cancel_selector);
			mCallCarButton.setClickable(false);
			mDeleteCarpoolButton
					.setBackgroundResource(R.drawable.common_gray_cancel_selector);
			mDeleteCarpoolButton.setClickable(false);
		}

		// 已加入并且已经叫了车
		if (isJoined && mCallcarList != null && mCallcarList.size() > 0) {
			mCallingCarLinearLayout.setVisibility(View.VISIBLE);

			orderId = mCallcarList.get(0).getOrderId();
			orderModel = mCallcarList.get(0);
			mOrderIdTextView.setText(orderId);
			try {
				Date date = format.parse(mCallcarList.get(0).getCreateTime());
				mOrderTimeTextView.setText(newFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String status = mCallcarList.get(0).getStatus();
			// Status "0" or "4" gets the not-accepted label. Any other status is labelled by
			// driver scores: empty, whitespace or the literal text "null" means not rated,
			// anything else rated.
			if ("0".equals(status) || "4".equals(status)) {
				mOrderStatusTextView.setText("未接单");
			} else {
				if (TextUtils.isEmpty(mCallcarList.get(0).getDriverScores()
						.trim())
						|| mCallcarList.get(0).getDriverScores().equals("null")) {
					mOrderStatusTextView.setText("未评价");
				} else {
					mOrderStatusTextView.setText("已评价");
				}
			}

			McDriverModel mcDriver = mCallcarList.get(0).getMcDriver();
			// Driver name and plate number are concatenated without a separator.
			if (mcDriver != null) {
				mDriverInfoLinearLayout.setVisibility(View.VISIBLE);
				mDriverTextView.setText(mcDriver.getName()
						+ mcDriver.getCarInfo().getCarNo());
				hasDriver = true;
			}
		} else {
			mCallingCarLinearLayout.setVisibility(View.GONE);
			mDriverInfoLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Result code 2 is returned to the caller on every exit path here: back, back press,
			// successful call-car and successful delete.
			setResult(2);
			finish();
			break;
		case R.id.tv_join:
			if (mCarpoolModel.getIsExpire().equals("0")) {
				showToast("该拼车已过期");
				return;
			}

			// A full carpool blocks only joining; a member can still reach the quit path when
			// seatLeft is "0".
			if (!isJoined && mCarpoolModel.getSeatLeft().trim().equals("0")) {
				showToast("该车已满位,请选择其他拼车");
				return;
			}

			// The listener is registered statically on MyDialog before any dialog is shown. On
			// confirm it sends type "1" when joined (quit) and "2" otherwise, with empty place and
			// location.
			MyDialog.DlgListener mDlgListener = new MyDialog.DlgListener() {

				String type = "";

				@Override
				public void confirm() {
					if (TextUtils.isEmpty(mCarpoolModel.getCarpoolId())) {
						showToast("id不能为空");
					} else {
						if (isJoined) {
							type = "1";
						} else {
							type = "2";
						}
						mCarpoolDto.joinCarpool(mCarpoolModel.getCarpoolId(),
								type, "", "");
					}
				}
			};
			MyDialog.registerListener(mDlgListener);

			// Only quitting goes through the confirm dialog; joining first picks a boarding point,
			// and the join request is then sent from onActivityResult.
			if (isJoined) {
				MyDialog mDialog = new MyDialog(this, "确认退出拼车");
				mDialog.show();
			} else {
				Intent intent = new Intent(this,
						CarpoolChooseAboardActivity.class);
				intent.putExtra("mCarpoolModel", mCarpoolModel);
				startActivityForResult(intent, REQUEST_ABOARD_CODE);
			}
			break;
		case R.id.bt_call_car:
			// Counts only real members, since placeholders have empty ids. Example: 3 members plus
			// 2 empty seats sends "3".
			int persons = 0;
			for (CarpoolUserModel user : mCarpoolModel.getJoinMcUserList()) {
				if (!TextUtils.isEmpty(user.getUserId())) {
					persons++;
				}
			}
			// The request carries both original and edited place names plus the route's
			// coordinates and distance; a success result finishes this screen.
			mCarpoolDto.callCar("2", mCarpoolModel.getDepartTime(),
					persons + "", "0",
					mCarpoolModel.getFrom(), mCarpoolModel.getFromEdit(),
					mCarpoolModel.getFromLongitude(),
					mCarpoolModel.getFromLatitude(), mCarpoolModel.getTo(),
					mCarpoolModel.getToEdit(), mCarpoolModel.getToLongitude(),
					mCarpoolModel.getToLatitude(), mCarpoolModel.getDistance(),
					"", mCarpoolModel.getCarpoolId());
			break;
		case R.id.bt_delete_carpool:
			// 用户取消拼车
			mCarpoolDto.deleteCarpool(mCarpoolModel.getCarpoolId());
			break;
		case R.id.ll_calling_car: // 跳转到叫车详情
			Intent orderIntent = new Intent(this, OrderDetailActivity.class);
			orderIntent.putExtra("order", orderModel);
			startActivity(orderIntent);
			break;
		case R.id.bt_call: // 呼叫司机
			// Reads the driver of the first call-car order; spaces are removed from the number, so
			// "138 0000 1111" dials 13800001111. ACTION_CALL dials directly rather than opening
			// the dialer.
			String phoneNo = mCallcarList.get(0).getMcDriver().getPhoneNo();
			if (TextUtils.isEmpty(phoneNo)) {
				showToast("电话号码为空");
			} else {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneNo.replaceAll(" ", "")));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping an empty seat starts joining unless the user is already joined or the carpool is
		// expired; tapping a real member opens either the user's own profile or that member's
		// detail.
		if (TextUtils.isEmpty(mCarpoolModel.getJoinMcUserList().get(position)
				.getUserId())) {
			if (isJoined) {
				showToast("你已经加入该拼车");
			} else {
				if (mCarpoolModel.getIsExpire().equals("0")) {
					showToast("该拼车信息已过期");
				} else {
					Intent intent = new Intent(this,
							CarpoolChooseAboardActivity.class);
					intent.putExtra("mCarpoolModel", mCarpoolModel);
					startActivityForResult(intent, REQUEST_ABOARD_CODE);
				}
			}
		} else {
			if (mCarpoolModel
					.getJoinMcUserList()
					.get(position)
					.getUserId()
					.equals(AltUserCache.shareInstance().getUserModel()
							.getUserId().trim())) {
				startActivity(new Intent(this, UserInfoActivity.class));
			} else {
				Intent intent = new Intent(this,
						CarpoolUserDetailActivity.class);
				intent.putExtra("mc_user",
						(CarpoolUserModel) remainPersonAdapter
								.getItem(position));
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only the organizer may kick. Returning false for the three refused cases (non-organizer,
		// empty seat, organizer's own row) lets the normal item click still run.
		if (!mCarpoolModel
				.getMcUser()
				.getUserId()
				.equals(AltUserCache.shareInstance().getUserModel().getUserId()
						.trim())) {
			Log.e("399", "1");
			return false;
		}

		if (TextUtils.isEmpty(mCarpoolModel.getJoinMcUserList().get(position)
				.getUserId())) {
			Log.e("399", "2");
			return false;
		}

		// 自己不能踢自己
		if (mCarpoolModel
				.getJoinMcUserList()
				.get(position)
				.getUserId()
				.equals(mCarpoolModel.getMcUser().getUserId())) {
			Log.e("399", "3");
			return false;
		}

		// position is captured by the listener, so confirm sends the user id at that index of
		// whichever model is current when the dialog is confirmed.
		MyDialog.DlgListener mDlgListener = new MyDialog.DlgListener() {
			@Override
			public void confirm() {
				mCarpoolDto.kickoutMember(mCarpoolModel.getCarpoolId(),
						mCarpoolModel.getJoinMcUserList().get(position)
								.getUserId());
			}
		};
		MyDialog.registerListener(mDlgListener);
		MyDialog mDialog = new MyDialog(
				this,
				"是否踢出"
						+ mCarpoolModel.getJoinMcUserList().get(position)
								.getUserDisplayName());
		mDialog.show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	/**
	 * Serves rows straight from the current model's member list, so the list, including
	 * placeholders, is the single source for count, items and views.
	 */
	class RemainPersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCarpoolModel.getJoinMcUserList().size();
		}

		@Override
		public Object getItem(int position) {
			return mCarpoolModel.getJoinMcUserList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycled rows reuse the holder stored in the view tag, avoiding repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CarpoolDetailActivity.this,
						R.layout.item_jion_carpool_person, null);
				holder.mHeadSculptureImageView = (CircleImageView) convertView
						.findViewById(R.id.iv_head_sculpture);
				holder.mMarkImageView = (ImageView) convertView
						.findViewById(R.id.iv_mark);
				holder.mUserNameTextView = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CarpoolUserModel carpoolUserModel = mCarpoolModel
					.getJoinMcUserList().get(position);

			// Without a picture URL, the avatar is chosen by sex: empty gets the default image,
			// "1" the male image, and any other value the female image.
			if (TextUtils.isEmpty(carpoolUserModel.getHeadPicUrl())) {
				if (TextUtils.isEmpty(carpoolUserModel.getSex())) {
					holder.mHeadSculptureImageView
							.setImageResource(R.drawable.user_avatar_default);
				} else if (carpoolUserModel.getSex().equals("1")) {
					holder.mHeadSculptureImageView
							.setImageResource(R.drawable.user_avatar_male);
				} else {
					holder.mHeadSculptureImageView
							.setImageResource(R.drawable.user_avatar_female);
				}
			} else {
				// Network avatars are cached in memory and on disk by Universal Image Loader,
				// which was initialized in init.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build();
				mImageLoader.displayImage(carpoolUserModel.getHeadPicUrl(),
						holder.mHeadSculptureImageView, options);
			}

			// The mark must be reset to GONE on other rows, because a recycled view may still show
			// it from the organizer's row.
			if (mPromoterPosition == position) {
				holder.mMarkImageView.setVisibility(View.VISIBLE);
			} else {
				holder.mMarkImageView.setVisibility(View.GONE);
			}

			holder.mUserNameTextView.setText(carpoolUserModel
					.getUserDisplayName());
			return convertView;
		}

	}

	static class ViewHolder {
		CircleImageView mHeadSculptureImageView;
		ImageView mMarkImageView;
		TextView mUserNameTextView;
	}

	@Override
	public void modelDidStartLoad(CarpoolDto model) {
		Log.e("modelDidStartLoad", "modelDidStartLoad");
	}

	@Override
	public void modelDidFinishLoad(CarpoolDto model) {
		Log.e("modelDidFinishLoad", "modelDidFinishLoad");
		// Each CarpoolDto request sets a tag that selects which response model to read. "0000" is
		// the only success code; on failure the server's desc is shown if present, otherwise a
		// fixed message.
		String tag = model.tag;
		String code;
		if ("carpoolItem".equals(tag)) {
			code = model.mCarpoolItemResponeModel.code;
			if ("0000".equals(code)) {
				mCarpoolModel = model.mCarpoolItemResponeModel.retData
						.getCarpool();
				mCallcarList = model.mCarpoolItemResponeModel.retData
						.getCallcarList();
				// The detail response is the only one that checks isFinishing before touching the
				// views.
				if (!isFinishing()) {
					updateUI();
				}
			} else {
				if (!TextUtils.isEmpty(model.mCarpoolItemResponeModel.desc)) {
					showToast(model.mCarpoolItemResponeModel.desc);
				} else {
					showToast("获得拼车详情失败，请重试");
				}
			}
		} else if ("kickoutMember".equals(tag)) {
			code = model.mCarpoolKickoutResponeModel.code;
			if ("0000".equals(code)) {
				// A kick returns the updated carpool, so the strip is rebuilt from the new model
				// and its placeholders.
				mCarpoolModel = model.mCarpoolKickoutResponeModel.retData
						.getCarpool();
				showToast("踢出成功");
				updateUI();
			} else {
				if (!TextUtils.isEmpty(model.mCarpoolKickoutResponeModel.desc)) {
					showToast(model.mCarpoolKickoutResponeModel.desc);
				} else {
					showToast("踢出成员失败");
				}
			}
		} else if ("callCar".equals(tag)) {
			code = model.mCallcarCreateResponeModel.code;
			if ("0000".equals(code)) {
				showToast("叫车成功，等待司机回应");
				setResult(2);
				finish();
			} else {
				if (!TextUtils.isEmpty(model.mCallcarCreateResponeModel.desc)) {
					showToast(model.mCallcarCreateResponeModel.desc);
				} else {
					showToast("叫车失败");
				}
			}
		} else if ("deleteCarpool".equals(tag)) {
			code = model.mCarpoolDeleteResponeModel.code;
			if ("0000".equals(code)) {
				showToast("删除拼车成功");
				setResult(2);
				finish();
			} else {
				if (!TextUtils.isEmpty(model.mCarpoolDeleteResponeModel.desc)) {
					showToast(model.mCarpoolDeleteResponeModel.desc);
				} else {
					showToast("删除拼车失败");
				}
			}
		} else if ("joinCarpool".equals(tag)) {
			code = model.mCarpoolJoinResponeModel.code;
			if ("0000".equals(code)) {
				// Join and quit share this tag. On failure with no desc, the fallback message is
				// picked from isJoined, which still reflects the state before the request.
				mCarpoolModel = model.mCarpoolJoinResponeModel
						.retData.carpool;
				updateUI();
			} else {
				if (!TextUtils.isEmpty(model.mCarpoolJoinResponeModel.desc)) {
					showToast(model.mCarpoolJoinResponeModel.desc);
				} else {
					if (isJoined) {
						showToast("退出失败");
					} else {
						showToast("加入失败");
					}
				}
			}
		}
	}

	@Override
	public void modelDidFailLoadWithError(CarpoolDto model, Throwable error) {
		// Error handling is left to CommonActivity; this only adds a log line.
		super.modelDidFailLoadWithError(model, error);
		Log.e("Error", "Error");
	}

	@Override
	public void modelDidCancelLoad(CarpoolDto model) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Boarding-point selection returns RESULT_ABOARD_CODE. The location is sent as
		// "latitude,longitude" with no spaces around the numbers.
		if (requestCode == REQUEST_ABOARD_CODE
				&& resultCode == CarpoolChooseAboardActivity.RESULT_ABOARD_CODE) {
			// A null mapPosition means no boarding point was picked, and nothing is sent. Trimming
			// each coordinate turns latitude " 26.07" and longitude "119.30 " into "26.07,119.30";
			// type "0" marks a join with a boarding point.
			MapPosition mapPosition = (MapPosition) data
					.getSerializableExtra("mapPosition");
			if (mapPosition == null) {
				showToast("请选择上车地点");
			} else {
				mCarpoolDto.joinCarpool(mCarpoolModel.getCarpoolId(), "0",
						mapPosition.getName(), mapPosition.getLatitude().trim()
								+ "," + mapPosition.getLongitude().trim());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// The map view is released and nulled, and the RoutePlanSearch created in init is
		// destroyed here.
		mMapView = null;
		mSearch.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
		}
		// An ambiguous start or end address draws nothing.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// On success the map is cleared first so only one route is shown. The first route line
			// is drawn with custom markers, its markers are made clickable through the overlay,
			// and the camera zooms to fit it.
			mBaiduMap.clear();
			mroute = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mrouteOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Overrides only the start and end marker icons; everything else is drawing inherited from
	 * DrivingRouteOverlay.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.ic_baidumap_start);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.ic_baidumap_destination);
		}

	}

	@Override
	public void onBackPressed() {
		// The result is set before super, because super finishes the activity and the result must
		// already be in place.
		setResult(2);
		super.onBackPressed();
	}
}
