/*
 * Ride-request screen: the user picks start and end points, with the current location as default
 * start, chooses now or a booked time and optionally a driver, then submits. BaiduMapUtil fills
 * the shared PathInfo and holds the picked time. callCar validates that state and shows a confirm
 * dialog, and createOrder posts through CallCarDto. On success the returned order id is stored and
 * a waiting dialog opens. While that id is set, matching local broadcasts reload the order through
 * OrderDto, and its status keeps the wait, ends it, or opens the order detail screen. Cancelling
 * the dialog cancels that order.
 */
package com.zennomex.alt399.callcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.CallCarDto;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.callcar.view.CallingCarWaitingDlg;
import com.zennomex.alt399.callcar.view.ProgressDlg;
import com.zennomex.alt399.common.activity.CommonFragment;
import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.common.util.BaiduMapUtil;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.order.model.OrderDto;
import com.zennomex.alt399.order.model.OrderModel;
import com.zennomex.alt399.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 叫车：选起点终点、现在或预约、可选司机，下单后等待司机回应
 */
public class CallingCarFragment extends CommonFragment implements View.OnClickListener,
        TTModelDelegate<CommonDtoModel> {

    /**
     * Matched in onActivityResult together with ChooseDriverActivity.RESULT_CHOOSE_CODE.
     */
    public static final int REQUEST_DRIVER_CODE = 1;

    private TextView mHeaderTitleTextView;
    private MapView mMapView;
    private LinearLayout mFromLinearLayout;
    private LinearLayout mToLinearLayout;
    private TextView mFromTextView;
    private TextView mToTextView;
    private TextView mEditFromTextView;
    private TextView mEditToTextView;
    private TextView mDistanceTextView;
    private RadioButton mNowRadioButton;
    private RadioButton mAppointRadioButton;
    private TextView mAppointTimeTextView;
    private Button mChooseDriverButton;
    private Button mCallCarButton;
    private ProgressDlg mWaitingDlg;

    private PathInfo mPathInfo = new PathInfo();
    /**
     * The helper is built on this same PathInfo instance, so the places and route it fills in are
     * what callCar and createOrder read.
     */
    private BaiduMapUtil mMapUtil = new BaiduMapUtil(mPathInfo);
    /**
     * Empty means no driver was chosen; it is sent as is in createOrder.
     */
    private String mDriverId = "";
    /**
     * Id of the order being waited on; empty outside a wait, which makes the receiver, the cancel
     * listener and status reloads ignore events.
     */
    private String mOrderId = "";

    private CallCarDto mCallCarDto;
    private OrderDto mOrderDto;

    /**
     * Registered in onCreate and removed in onDestroy, so it also listens while the view is gone;
     * it reloads only when the broadcast's orderId equals the awaited one.
     */
    private BroadcastReceiver mResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String orderId = intent.getStringExtra("orderId");
            if (!TextUtils.isEmpty(mOrderId) && mOrderId.equals(orderId)) {
                mOrderDto.loadOrderItem(orderId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mResponseReceiver,
                new IntentFilter(AppConfig.MSG_CALLCAR_RESPONSE_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 在使用SDK各组件之前初始化context信息，要在加载含MapView的布局之前
        SDKInitializer.initialize(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_calling_car, null);
    }

    @Override
    public void initData() {
        // Both DTOs report to this fragment, and modelDidFinishLoad tells their requests apart by
        // model.tag.
        mCallCarDto = new CallCarDto();
        mCallCarDto.addDelegate(this);
        mOrderDto = new OrderDto();
        mOrderDto.addDelegate(this);
    }

    @Override
    protected void initView() {
        setMenuIconHandler();
        View view = getView();
        mHeaderTitleTextView = (TextView) view.findViewById(R.id.header_title_textview);
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mFromLinearLayout = (LinearLayout) view.findViewById(R.id.ll_from);
        mToLinearLayout = (LinearLayout) view.findViewById(R.id.ll_to);
        mFromTextView = (TextView) view.findViewById(R.id.tv_from);
        mToTextView = (TextView) view.findViewById(R.id.tv_to);
        mEditFromTextView = (TextView) view.findViewById(R.id.tv_edit_from);
        mEditToTextView = (TextView) view.findViewById(R.id.tv_edit_to);
        mDistanceTextView = (TextView) view.findViewById(R.id.tv_distance);
        mNowRadioButton = (RadioButton) view.findViewById(R.id.rb_now);
        mAppointRadioButton = (RadioButton) view.findViewById(R.id.rb_appoint);
        mAppointTimeTextView = (TextView) view.findViewById(R.id.tv_appoint_time);
        mChooseDriverButton = (Button) view.findViewById(R.id.bt_choose_driver);
        mCallCarButton = (Button) view.findViewById(R.id.bt_call_car);

        mHeaderTitleTextView.setText("叫车");
        mFromLinearLayout.setOnClickListener(this);
        mToLinearLayout.setOnClickListener(this);
        mEditFromTextView.setOnClickListener(this);
        mEditToTextView.setOnClickListener(this);
        mNowRadioButton.setOnClickListener(this);
        mAppointRadioButton.setOnClickListener(this);
        mChooseDriverButton.setOnClickListener(this);
        mCallCarButton.setOnClickListener(this);

        // 返回本页时重新显示已选的地点、预约时间和路线
        mMapUtil.bindViews(getActivity(), mFromTextView, mToTextView, mDistanceTextView, mMapView.getMap());
        if (!TextUtils.isEmpty(mMapUtil.mTime)) {
            mAppointTimeTextView.setText("预约时间：" + mMapUtil.mTime);
            mAppointTimeTextView.setVisibility(View.VISIBLE);
        }

        // 定位，定位结果作为默认起点
        new BaiduMapUtil().startLocate(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The location is dropped if the view is gone or the start already has a latitude,
                // so a late callback never overwrites a start the user picked.
                if (location == null || getView() == null
                        || !TextUtils.isEmpty(mPathInfo.getStartPos().getLatitude())) {
                    return;
                }
                MapPosition position = new MapPosition();
                position.setName(location.getAddrStr());
                position.setAddress(location.getAddrStr());
                // Coordinates are kept as text by concatenating each double with an empty string.
                position.setLatitude(location.getLatitude() + "");
                position.setLongitude(location.getLongitude() + "");
                position.setCity(location.getCity());
                mMapUtil.setPos(true, position);
                mMapUtil.setEdited(true, "当前位置");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_from:
                mMapUtil.choosePos(true);
                break;
            case R.id.ll_to:
                mMapUtil.choosePos(false);
                break;
            case R.id.tv_edit_from:
                mMapUtil.editPos(true);
                break;
            case R.id.tv_edit_to:
                mMapUtil.editPos(false);
                break;
            case R.id.rb_now:
                // Switching back to now clears the booked time, so createOrder uses the current
                // time and callCar sees no stale booking.
                mMapUtil.mTime = "";
                mAppointTimeTextView.setVisibility(View.GONE);
                break;
            case R.id.rb_appoint:
                mMapUtil.pickTime(mAppointTimeTextView, "预约时间：");
                break;
            case R.id.bt_choose_driver:
                Intent intent = new Intent(getActivity(), ChooseDriverActivity.class);
                // Sends the current path, a price of "0", and the same order type that createOrder
                // uses.
                intent.putExtra("mPathInfo", mPathInfo);
                intent.putExtra("price", "0");
                intent.putExtra("orderType", getOrderType());
                startActivityForResult(intent, REQUEST_DRIVER_CODE);
                break;
            case R.id.bt_call_car:
                callCar();
                break;
        }
    }

    private String getOrderType() {
        // "2" when the booking option is checked, "1" otherwise.
        return mAppointRadioButton.isChecked() ? "2" : "1";
    }

    /**
     * Checks run in order: start, end, route distance, then booked time. An empty distance is
     * taken to mean the route is still being computed, so sending waits.
     */
    private void callCar() {
        if (TextUtils.isEmpty(mPathInfo.getStartPos().getLatitude())) {
            showToast("请选择出发地");
            return;
        }
        if (TextUtils.isEmpty(mPathInfo.getEndPos().getLatitude())) {
            showToast("请选择目的地");
            return;
        }
        if (TextUtils.isEmpty(mPathInfo.getDistance())) {
            showToast("正在计算路线，请稍候");
            return;
        }
        // Captured as final so the dialog callback sends the order type that was validated, even
        // if the radio buttons change before confirmation.
        final boolean isAppoint = mAppointRadioButton.isChecked();
        if (isAppoint && TextUtils.isEmpty(mMapUtil.mTime)) {
            showToast("请选择预约时间");
            return;
        }
        CallingCarWaitingDlg dlg = isAppoint
                ? new CallingCarWaitingDlg(getActivity(), mPathInfo, mMapUtil.mTime)
                : new CallingCarWaitingDlg(getActivity(), mPathInfo);
        dlg.registerListener(new CallingCarWaitingDlg.DlgListener() {
            @Override
            public void send() {
                createOrder(isAppoint);
            }
        });
        dlg.show();
    }

    private void createOrder(boolean isAppoint) {
        String startTime;
        try {
            // A booked time in yyyy-MM-dd HH:mm is reparsed and reformatted to yyyyMMddHHmmss, so
            // its seconds are 00; for now the current time is used. A time that fails to parse
            // stops with the same prompt as a missing one.
            Date date = isAppoint ? new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(mMapUtil.mTime) : new Date();
            startTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        } catch (ParseException e) {
            showToast("请选择预约时间");
            return;
        }
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        showLoading();
        // Arguments in order: order type, start time, two fixed values, then the start's name,
        // edited flag, longitude, latitude and city. The same fields follow for the destination,
        // then distance, the driver id (empty if none) and a trailing empty string.
        mCallCarDto.createOrder(isAppoint ? "2" : "1", startTime, "1", "0",
                from.getName(), mMapUtil.mFromEdited, from.getLongitude(), from.getLatitude(), from.getCity(),
                to.getName(), mMapUtil.mToEdited, to.getLongitude(), to.getLatitude(), to.getCity(),
                mPathInfo.getDistance(), mDriverId, "");
    }

    /**
     * A new dialog is created per successful order; stopWaiting and onDestroyView dismiss the
     * current one.
     */
    private void showWaiting() {
        mWaitingDlg = new ProgressDlg(getActivity());
        mWaitingDlg.setMessage("等待司机回应");
        // 取消：返回键取消这个订单
        mWaitingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Sends a cancel only while an order is awaited; the reply returns under the
                // cancalOrder tag.
                if (!TextUtils.isEmpty(mOrderId)) {
                    mOrderDto.cancalOrder(mOrderId, "-1", "2");
                }
            }
        });
        mWaitingDlg.show();
    }

    private void stopWaiting() {
        if (mWaitingDlg != null && mWaitingDlg.isShowing()) {
            mWaitingDlg.dismiss();
        }
        // Clearing the id ends the wait, so later broadcasts and reloads for that order are
        // ignored.
        mOrderId = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DRIVER_CODE && resultCode == ChooseDriverActivity.RESULT_CHOOSE_CODE
                && data != null) {
            // A result without the extra resets to empty, which restores the button's default
            // label.
            mDriverId = data.getStringExtra("mDriverId");
            if (mDriverId == null) {
                mDriverId = "";
            }
            mChooseDriverButton.setText(TextUtils.isEmpty(mDriverId) ? "选择司机" : "已选择司机");
        }
    }

    @Override
    public void modelDidStartLoad(CommonDtoModel model) {
    }

    @Override
    public void modelDidFinishLoad(CommonDtoModel model) {
        // Responses can arrive after the fragment is detached; with no activity, none of the UI
        // work below is done.
        if (getActivity() == null) {
            return;
        }
        if ("createOrder".equals(model.tag)) {
            hiddenLoading();
            CallCarDto dto = (CallCarDto) model;
            // On "0000" the new order id starts the wait; otherwise the server's desc is shown, or
            // a generic failure message if desc is empty.
            if ("0000".equals(dto.callcarCreateResponeModel.code)) {
                mOrderId = dto.callcarCreateResponeModel.retData.callcarOrder.getOrderId();
                showWaiting();
            } else if (!TextUtils.isEmpty(dto.callcarCreateResponeModel.desc)) {
                showToast(dto.callcarCreateResponeModel.desc);
            } else {
                showToast("叫车失败");
            }
        } else if ("loadOrderItem".equals(model.tag)) {
            OrderDto dto = (OrderDto) model;
            // A non-success code or an empty order list is ignored and the wait goes on; only the
            // first order is examined.
            if (!"0000".equals(dto.mOrderResponeModel.code) || dto.mOrderResponeModel.retData == null
                    || dto.mOrderResponeModel.retData.getOrders() == null
                    || dto.mOrderResponeModel.retData.getOrders().isEmpty()) {
                return;
            }
            OrderModel order = dto.mOrderResponeModel.retData.getOrders().get(0);
            // Drops results for any other order, e.g. a reload finishing after stopWaiting emptied
            // mOrderId.
            if (!mOrderId.equals(order.getOrderId())) {
                return;
            }
            String status = order.getStatus();
            // "0" keeps the dialog open; "-1", "3" and "4" end the wait with a message; any other
            // status ends it and opens the order detail screen with isCallCar set.
            if ("0".equals(status)) {
                showToast("司机未接单，继续等待其他司机");
            } else if ("-1".equals(status)) {
                stopWaiting();
                showToast("订单已关闭");
            } else if ("3".equals(status) || "4".equals(status)) {
                stopWaiting();
                showToast("订单已过期，没有司机接单");
            } else {
                stopWaiting();
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("isCallCar", true);
                startActivity(intent);
            }
        } else if ("cancalOrder".equals(model.tag)) {
            OrderDto dto = (OrderDto) model;
            if (dto.mOrderCancelResponeModel != null && "0000".equals(dto.mOrderCancelResponeModel.code)) {
                // A confirmed cancel clears the id; the waiting dialog was already closed by the
                // cancel that sent this request.
                mOrderId = "";
                showToast("订单已取消");
            } else if (dto.mOrderCancelResponeModel != null
                    && !TextUtils.isEmpty(dto.mOrderCancelResponeModel.desc)) {
                showToast(dto.mOrderCancelResponeModel.desc);
            } else {
                showToast("取消订单失败");
            }
        }
    }

    @Override
    public void modelDidFailLoadWithError(CommonDtoModel model, Throwable error) {
        // Only createOrder showed the loading indicator, so only its failure hides it; the base
        // class then handles the error.
        if ("createOrder".equals(model.tag)) {
            hiddenLoading();
        }
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidCancelLoad(CommonDtoModel model) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment's lifecycle, so resume, pause and destroy are
        // forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog closes with the view, but mOrderId is kept, so a later broadcast still
        // reloads the order.
        if (mWaitingDlg != null && mWaitingDlg.isShowing()) {
            mWaitingDlg.dismiss();
        }
        mMapView.onDestroy();
        // The helper is torn down with the view; initView binds it again when a new view is
        // created.
        mMapUtil.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResponseReceiver);
    }
}
