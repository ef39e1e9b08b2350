/*
 * Lets the user pick a pickup point on a map and hands it back to the calling screen. Setup starts
 * a one-shot location fix whose callback centres and zooms the map on the device. Each map tap
 * sends the tapped point to reverse geocoding, and the geocoder callback fills the shared
 * MapPosition, shows toasts and moves a single start marker there. The confirm button returns the
 * position only when address, name, latitude and longitude are all non-empty, under the extra key
 * mapPosition with result code RESULT_ABOARD_CODE.
 */
package com.zennomex.alt399.carpool.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.common.activity.CommonActivity;

public class CarpoolChooseAboardActivity extends CommonActivity implements View.OnClickListener,OnGetGeoCoderResultListener{
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	private GeoCoder mGeoSearch;
	/**
	 * Created at field initialisation and registered with the location client in init, so it
	 * exists before the first fix can arrive.
	 */
	public BDLocationListener myListener = new MyLocationListenner();
	public LocationClient mLocationClient = null;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	private LinearLayout mBack;
	private TextView mHeaderTitleTextview;
	private TextView mLoadingTextView;
	private Button mGoAbordButton; // 选好上车点按钮

	/**
	 * The single marker for the chosen point; showStartPos removes it and replaces it on every
	 * successful geocode.
	 */
	private com.baidu.mapapi.map.Marker mStartMark;
	/**
	 * Passed to setResult on confirmation, so callers can tell a confirmed choice from a plain
	 * back press.
	 */
	public final static int RESULT_ABOARD_CODE = 2;
	/**
	 * Accumulates the selection; its fields stay empty until a reverse geocode succeeds, and the
	 * confirm button checks them.
	 */
	private MapPosition mapPosition;
	@Override
	protected void initView() {

		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		// init must run after setContentView because it looks up the map view in this layout.
		setContentView(R.layout.activity_carpool_choose_abord_place);
		init();
		mBack = (LinearLayout)findViewById(R.id.ll_back);
		mHeaderTitleTextview = (TextView)findViewById(R.id.header_title_textview);
		mLoadingTextView = (TextView) findViewById(R.id.tv_loading);
		mGoAbordButton = (Button) findViewById(R.id.bt_go_abord);
		mHeaderTitleTextview.setText("选择上车点");
		mBack.setOnClickListener(this);
		mGoAbordButton.setOnClickListener(this);
	}

	public void init(){
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 初始化GeoCoder
		mGeoSearch = GeoCoder.newInstance();
		// 设置GeoCoder监听
		mGeoSearch.setOnGetGeoCodeResultListener(this);
		// Created before the map click listener is set, so it exists before any tap can lead to a
		// geocode callback that writes into it.
		mapPosition = new MapPosition();
		//定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		//注册定位监听
		mLocationClient.registerLocationListener(myListener);
		//定位初始化
		initLocation();
		//地图上的点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 *
			 * @param point 点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				// The request is asynchronous and the answer arrives in onGetReverseGeoCodeResult;
				// if several taps are pending, whichever answer arrives last overwrites the
				// selection.
				mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 *
			 * @param poi 点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// POI taps are not handled here and do not start a geocode.
				return false;
			}
		});
	}

	// 所有的点击事件都在这里处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.bt_go_abord:
				// All four fields are set together in the reverse geocode callback, so in practice
				// this blocks confirming before any successful tap.
				if(TextUtils.isEmpty(mapPosition.getAddress()) || TextUtils.isEmpty(mapPosition.getLatitude())
						|| TextUtils.isEmpty(mapPosition.getLongitude()) || TextUtils.isEmpty(mapPosition.getName())	) {
					showToast("请选择上车地点");
					return;
				}
				Log.e("399", mapPosition.toString());
				//从地图界面获取到mapPosition,然后存进Intent
				Intent intent = new Intent();
				// Passing the object as an extra requires MapPosition to be Serializable or
				// Parcelable.
				intent.putExtra("mapPosition",mapPosition);
				setResult(RESULT_ABOARD_CODE,intent);
				finish();
				break;
		}
	}  private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
		);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		int span=0;
		option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
		// Starts the request whose result reaches MyLocationListenner; it runs inside init, so the
		// fix may arrive before the header views are bound, but the callback touches only the map.
		mLocationClient.start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mLocationClient.stop();
		// 关闭定位图层，在地图销毁之前
		mBaiduMap.setMyLocationEnabled(false);
		// mMapView is nulled right after; onPause and onResume dereference it, so they must not
		// run after this point.
		mMapView.onDestroy();
		mMapView = null;
		mGeoSearch.destroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}


	/**
	 * 地址解析返回数据
	 *
	 * @param geoCodeResult 地理编码查询结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	/**
	 * 反地址解析返回数据
	 *
	 * @param reverseGeoCodeResult 反向地理编码查询结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		if (reverseGeoCodeResult != null) {
			// A failed lookup returns silently, keeping the previous selection and marker.
			if(reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			// A successful lookup with an empty address only shows a toast and leaves the
			// selection unchanged.
			if (TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
				Toast.makeText(this, "地点解析失败，请重新选择", Toast.LENGTH_SHORT).show();
			} else {
				mapPosition.setAddress(reverseGeoCodeResult.getAddress());
				// For example, district "A", street "B" and streetNumber "12" give the name
				// "AB12"; if all three are empty, the name falls back to the full address with a
				// fixed province string removed.
				String name = reverseGeoCodeResult.getAddressDetail().district +
										reverseGeoCodeResult.getAddressDetail().street +
										reverseGeoCodeResult.getAddressDetail().streetNumber;

				if(TextUtils.isEmpty(name)) {
					mapPosition.setName(reverseGeoCodeResult.getAddress().replaceAll("福建省","")) ;
				}else {
					mapPosition.setName(name);
				}
				// Coordinates are stored as strings by concatenating with "", e.g. 26.08 becomes
				// "26.08"; showStartPos parses them back with Double.parseDouble.
				mapPosition.setLatitude(reverseGeoCodeResult.getLocation().latitude+"");
				mapPosition.setLongitude(reverseGeoCodeResult.getLocation().longitude+"");
				showToast(mapPosition.getAddress());
				showToast(mapPosition.getName());
				// Must come after the latitude and longitude are set, since showStartPos parses
				// them.
				showStartPos();
			}
		}
	}

	/**
	 * Removes any previous marker before adding the new one, so at most one start marker is on the
	 * map, then recentres the map on the chosen point.
	 */
	private void showStartPos() {
		// 在地图相应位置添加marker
		LatLng point = new LatLng(Double.parseDouble(mapPosition.getLatitude()),Double.parseDouble(mapPosition.getLongitude()));
		BitmapDescriptor startIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_baidumap_start);
		OverlayOptions markerOptions = new MarkerOptions().position(point).icon(startIcon);
		if (null != mStartMark) {
			mStartMark.remove();
		}
		// addOverlay returns a general overlay, so it is cast to Marker to allow the later remove
		// call.
		mStartMark = (com.baidu.mapapi.map.Marker) (mBaiduMap.addOverlay(markerOptions));
		// 地图移动到所选位置
		MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Runs once per fix; with a scan span of 0 that is normally once. It enables the location
		 * layer, draws the device position with its accuracy radius, then animates to it.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 开启精度捕捉圈
			mBaiduMap.setMyLocationEnabled(true);
			MyLocationData myLocationData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude())
					.build();
			mBaiduMap.setMyLocationData(myLocationData);
			MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, null);
			mBaiduMap.setMyLocationConfigeration(config);
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

			// The target zoom is two levels below the maximum, e.g. a maximum of 21 gives a zoom
			// level of 19.
			float maxZoom = mBaiduMap.getMaxZoomLevel();
			mBaiduMap.getMinZoomLevel();
			// 定位的同时将地图缩放到接近最大级别
			MapStatusUpdate msu =MapStatusUpdateFactory.newLatLngZoom(latlng, maxZoom -2);
			mBaiduMap.animateMapStatus(msu);
		}

	}
}
