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
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.CallCarDto;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.callcar.view.CallingCarChoosePosDlg;
import com.zennomex.alt399.callcar.view.CallingCarWaitingDlg;
import com.zennomex.alt399.callcar.view.EditPosDlg;
import com.zennomex.alt399.callcar.view.ProgressDlg;
import com.zennomex.alt399.common.activity.CommonFragment;
import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.common.util.BaiduMapUtil;
import com.zennomex.alt399.common.widget.DatePickerDialog;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.order.model.OrderDto;
import com.zennomex.alt399.order.model.OrderModel;
import com.zennomex.alt399.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.melmerel.ttframework.TTModelDelegate;

import thirdpart.baidu.mapapi.overlayutil.DrivingRouteOverlay;

/**
 * 叫车：选起点终点、现在或预约、可选司机，下单后等待司机回应
 */
public class CallingCarFragment extends CommonFragment implements View.OnClickListener,
        TTModelDelegate<CommonDtoModel>, OnGetRoutePlanResultListener {

    public static final int REQUEST_DRIVER_CODE = 1;

    private TextView mHeaderTitleTextView;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private RoutePlanSearch mSearch;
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
    private String mFromEdited = "";
    private String mToEdited = "";
    private String mAppointTime = "";  // yyyy-MM-dd HH:mm
    private String mDriverId = "";
    private String mOrderId = "";

    private CallCarDto mCallCarDto;
    private OrderDto mOrderDto;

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

        mBaiduMap = mMapView.getMap();
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        // 返回本页时重新显示已选的地点、预约时间和路线
        mFromTextView.setText(mFromEdited);
        mToTextView.setText(mToEdited);
        if (!TextUtils.isEmpty(mAppointTime)) {
            mAppointTimeTextView.setText("预约时间：" + mAppointTime);
            mAppointTimeTextView.setVisibility(View.VISIBLE);
        }
        searchRoute();

        // 定位，定位结果作为默认起点
        new BaiduMapUtil().startLocate(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || getView() == null
                        || !TextUtils.isEmpty(mPathInfo.getStartPos().getLatitude())) {
                    return;
                }
                MapPosition position = new MapPosition();
                position.setName(location.getAddrStr());
                position.setAddress(location.getAddrStr());
                position.setLatitude(location.getLatitude() + "");
                position.setLongitude(location.getLongitude() + "");
                position.setCity(location.getCity());
                setFrom(position);
                mFromEdited = "当前位置";
                mFromTextView.setText(mFromEdited);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_from:
                choosePos(true);
                break;
            case R.id.ll_to:
                choosePos(false);
                break;
            case R.id.tv_edit_from:
                editPos(true);
                break;
            case R.id.tv_edit_to:
                editPos(false);
                break;
            case R.id.rb_now:
                mAppointTime = "";
                mAppointTimeTextView.setVisibility(View.GONE);
                break;
            case R.id.rb_appoint:
                pickAppointTime();
                break;
            case R.id.bt_choose_driver:
                Intent intent = new Intent(getActivity(), ChooseDriverActivity.class);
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

    private void choosePos(final boolean isFrom) {
        CallingCarChoosePosDlg.registerListener(new CallingCarChoosePosDlg.DlgListener() {
            @Override
            public void choosePossuccess(MapPosition mapPosition) {
                if (isFrom) {
                    setFrom(mapPosition);
                } else {
                    mPathInfo.setEndPos(mapPosition);
                    mToEdited = mapPosition.getName();
                    mToTextView.setText(mToEdited);
                    searchRoute();
                }
            }
        });
        new CallingCarChoosePosDlg(getActivity(), isFrom ? "请输入出发地" : "请输入目的地").show();
    }

    private void setFrom(MapPosition mapPosition) {
        mPathInfo.setStartPos(mapPosition);
        mFromEdited = mapPosition.getName();
        mFromTextView.setText(mFromEdited);
        searchRoute();
    }

    private void editPos(final boolean isFrom) {
        if (TextUtils.isEmpty((isFrom ? mPathInfo.getStartPos() : mPathInfo.getEndPos()).getName())) {
            showToast(isFrom ? "请选择出发地" : "请选择目的地");
            return;
        }
        EditPosDlg.registerListener(new EditPosDlg.DlgListener() {
            @Override
            public void set(String content) {
                if (isFrom) {
                    mFromEdited = content;
                    mFromTextView.setText(content);
                } else {
                    mToEdited = content;
                    mToTextView.setText(content);
                }
            }
        });
        new EditPosDlg(getActivity(), isFrom ? mFromEdited : mToEdited).show();
    }

    private void pickAppointTime() {
        DatePickerDialog.registerListener(new DatePickerDialog.PickTimeListener() {
            @Override
            public boolean set(String time) {
                try {
                    if (!new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).after(new Date())) {
                        showToast("预约时间不能早于当前时间");
                        return false;
                    }
                } catch (ParseException e) {
                    return false;
                }
                mAppointTime = time;
                mAppointTimeTextView.setText("预约时间：" + time);
                mAppointTimeTextView.setVisibility(View.VISIBLE);
                return true;
            }
        });
        new DatePickerDialog(getActivity()).show();
    }

    private String getOrderType() {
        return mAppointRadioButton.isChecked() ? "2" : "1";
    }

    private void searchRoute() {
        mPathInfo.setDistance(null);
        mPathInfo.setDuration(null);
        mDistanceTextView.setVisibility(View.GONE);
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        if (TextUtils.isEmpty(from.getLatitude()) || TextUtils.isEmpty(from.getLongitude())
                || TextUtils.isEmpty(to.getLatitude()) || TextUtils.isEmpty(to.getLongitude())) {
            return;
        }
        PlanNode stNode = PlanNode.withLocation(new LatLng(Double.parseDouble(from.getLatitude()),
                Double.parseDouble(from.getLongitude())));
        PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(to.getLatitude()),
                Double.parseDouble(to.getLongitude())));
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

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
        final boolean isAppoint = mAppointRadioButton.isChecked();
        if (isAppoint && TextUtils.isEmpty(mAppointTime)) {
            showToast("请选择预约时间");
            return;
        }
        CallingCarWaitingDlg dlg = isAppoint
                ? new CallingCarWaitingDlg(getActivity(), mPathInfo, mAppointTime)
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
            Date date = isAppoint ? new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(mAppointTime) : new Date();
            startTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        } catch (ParseException e) {
            showToast("请选择预约时间");
            return;
        }
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        showLoading();
        mCallCarDto.createOrder(isAppoint ? "2" : "1", startTime, "1", "0",
                from.getName(), mFromEdited, from.getLongitude(), from.getLatitude(), from.getCity(),
                to.getName(), mToEdited, to.getLongitude(), to.getLatitude(), to.getCity(),
                mPathInfo.getDistance(), mDriverId, "");
    }

    private void showWaiting() {
        mWaitingDlg = new ProgressDlg(getActivity());
        mWaitingDlg.setMessage("等待司机回应");
        // 取消：返回键或取消按钮，都取消这个订单
        mWaitingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!TextUtils.isEmpty(mOrderId)) {
                    mOrderDto.cancalOrder(mOrderId, "-1", "2");
                }
            }
        });
        View message = mWaitingDlg.findViewById(R.id.id_tv_loadingmsg);
        if (message != null && message.getParent() instanceof ViewGroup) {
            Button cancel = new Button(getActivity());
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWaitingDlg.cancel();
                }
            });
            ((ViewGroup) message.getParent()).addView(cancel);
        }
        mWaitingDlg.show();
    }

    private void stopWaiting() {
        if (mWaitingDlg != null && mWaitingDlg.isShowing()) {
            mWaitingDlg.dismiss();
        }
        mOrderId = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DRIVER_CODE && resultCode == ChooseDriverActivity.RESULT_CHOOSE_CODE
                && data != null) {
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
        if (getActivity() == null) {
            return;
        }
        if ("createOrder".equals(model.tag)) {
            hiddenLoading();
            CallCarDto dto = (CallCarDto) model;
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
            if (!"0000".equals(dto.mOrderResponeModel.code) || dto.mOrderResponeModel.retData == null
                    || dto.mOrderResponeModel.retData.getOrders() == null
                    || dto.mOrderResponeModel.retData.getOrders().isEmpty()) {
                return;
            }
            OrderModel order = dto.mOrderResponeModel.retData.getOrders().get(0);
            if (!mOrderId.equals(order.getOrderId())) {
                return;
            }
            String status = order.getStatus();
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
        if ("createOrder".equals(model.tag)) {
            hiddenLoading();
        }
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidCancelLoad(CommonDtoModel model) {
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (getView() == null) {
            return;
        }
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("路线规划失败，请重新选择地点");
            return;
        }
        DrivingRouteLine line = result.getRouteLines().get(0);
        mPathInfo.setDistance(line.getDistance() + "");
        mPathInfo.setDuration(line.getDuration() + "");
        mDistanceTextView.setText("距离" + (line.getDistance() / 100 / 10.0) + "公里");
        mDistanceTextView.setVisibility(View.VISIBLE);

        mBaiduMap.clear();
        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
        mBaiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(line);
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_baidumap_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_baidumap_destination);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        if (mWaitingDlg != null && mWaitingDlg.isShowing()) {
            mWaitingDlg.dismiss();
        }
        mMapView.onDestroy();
        mSearch.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResponseReceiver);
    }
}
