/*
 * Shared map helper for picking a trip's start and end, their display names and a time, and for
 * planning the driving route between them. The PathInfo given to the constructor holds the chosen
 * positions plus the route's distance and duration. bindViews attaches the Context and views and
 * must run before choosing, editing or picking a time, since those methods use the stored fields.
 * Each position change clears the old distance and starts an async driving search, and
 * onGetDrivingRouteResult writes back the distance and duration, shows the distance in kilometres
 * and, when a map was bound, draws the route. startLocate works on its own: it takes one fix and
 * caches it.
 */
package com.zennomex.alt399.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.callcar.view.CallingCarChoosePosDlg;
import com.zennomex.alt399.callcar.view.EditPosDlg;
import com.zennomex.alt399.common.widget.DatePickerDialog;

import thirdpart.baidu.mapapi.overlayutil.DrivingRouteOverlay;

/**
 * 地图工具：定位；叫车和发布拼车共用的起点终点选择与改名、时间选择、驾车路线与距离
 */
public class BaiduMapUtil implements OnGetRoutePlanResultListener {

    public String mFromEdited = "";  // 起点显示的名称
    public String mToEdited = "";    // 终点显示的名称
    public String mTime = "";        // 选择的时间 yyyy-MM-dd HH:mm

    private PathInfo mPathInfo;
    private Context mContext;
    private TextView mFromTextView;
    private TextView mToTextView;
    private TextView mDistanceTextView;
    private BaiduMap mBaiduMap;
    private RoutePlanSearch mSearch;

    /**
     * Leaves mPathInfo null, so on an instance built this way only startLocate can be used. The
     * position and route methods all read mPathInfo.
     */
    public BaiduMapUtil() {
    }

    public BaiduMapUtil(PathInfo pathInfo) {
        mPathInfo = pathInfo;
    }

    public void startLocate(final BDLocationListener listener) {
        final LocationClient client = new LocationClient(AltApplication.getApplication());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping on the first callback means each call yields exactly one fix. The fix
                // is cached in AltUserCache before the optional listener is called.
                client.stop();
                AltUserCache.shareInstance().setmCurrentlocation(location);
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        // Asks for bd09ll latitude and longitude and for address details with the fix.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.start();
    }

    /**
     * 页面创建后绑定地点、距离控件和地图（不画路线时为 null），显示已选的地点并重新规划路线
     */
    public void bindViews(Context context, TextView from, TextView to, TextView distance, BaiduMap baiduMap) {
        mContext = context;
        mFromTextView = from;
        mToTextView = to;
        mDistanceTextView = distance;
        mBaiduMap = baiduMap;
        // Each bind creates a new RoutePlanSearch with this class as its result listener.
        // destroy() releases it, so destroy may only be called after bindViews.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        from.setText(mFromEdited);
        to.setText(mToEdited);
        searchRoute();
    }

    public void destroy() {
        mSearch.destroy();
    }

    public void choosePos(final boolean isFrom) {
        // The dialog reports through a static listener registered just before it is shown. The
        // listener captures isFrom, so the result updates the correct end.
        CallingCarChoosePosDlg.registerListener(new CallingCarChoosePosDlg.DlgListener() {
            @Override
            public void choosePossuccess(MapPosition mapPosition) {
                setPos(isFrom, mapPosition);
            }
        });
        new CallingCarChoosePosDlg(mContext, isFrom ? "请输入出发地" : "请输入目的地").show();
    }

    public void setPos(boolean isFrom, MapPosition mapPosition) {
        if (isFrom) {
            mPathInfo.setStartPos(mapPosition);
        } else {
            mPathInfo.setEndPos(mapPosition);
        }
        // The picked place's name becomes the display name, overwriting any earlier manual edit of
        // that end.
        setEdited(isFrom, mapPosition.getName());
        searchRoute();
    }

    public void editPos(final boolean isFrom) {
        // Renaming is allowed only once that end holds a place with a name. The start or end
        // position object itself must not be null.
        if (TextUtils.isEmpty((isFrom ? mPathInfo.getStartPos() : mPathInfo.getEndPos()).getName())) {
            Toast.makeText(mContext, isFrom ? "请选择出发地" : "请选择目的地", Toast.LENGTH_SHORT).show();
            return;
        }
        EditPosDlg.registerListener(new EditPosDlg.DlgListener() {
            @Override
            public void set(String content) {
                // An edit changes only the shown name. The position and the route stay as they
                // are.
                setEdited(isFrom, content);
            }
        });
        new EditPosDlg(mContext, isFrom ? mFromEdited : mToEdited).show();
    }

    public void setEdited(boolean isFrom, String name) {
        if (isFrom) {
            mFromEdited = name;
            mFromTextView.setText(name);
        } else {
            mToEdited = name;
            mToTextView.setText(name);
        }
    }

    /**
     * 选择时间，显示为 label + 时间
     */
    public void pickTime(final TextView timeView, final String label) {
        DatePickerDialog.registerListener(new DatePickerDialog.PickTimeListener() {
            @Override
            public boolean set(String time) {
                // mTime keeps the raw picked string, and the label is added only in the view.
                mTime = time;
                timeView.setText(label + time);
                timeView.setVisibility(View.VISIBLE);
                return true;
            }
        });
        new DatePickerDialog(mContext).show();
    }

    private void searchRoute() {
        // Distance and duration are cleared first, so a skipped or failed search leaves no old
        // route values in mPathInfo.
        mPathInfo.setDistance(null);
        mPathInfo.setDuration(null);
        mDistanceTextView.setVisibility(View.GONE);
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        // Both ends need latitude and longitude strings. Until they have them, no search runs and
        // the distance view stays hidden.
        if (TextUtils.isEmpty(from.getLatitude()) || TextUtils.isEmpty(from.getLongitude())
                || TextUtils.isEmpty(to.getLatitude()) || TextUtils.isEmpty(to.getLongitude())) {
            return;
        }
        // Coordinates are stored as strings and parsed here. A non-numeric value throws
        // NumberFormatException.
        PlanNode stNode = PlanNode.withLocation(new LatLng(Double.parseDouble(from.getLatitude()),
                Double.parseDouble(from.getLongitude())));
        PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(to.getLatitude()),
                Double.parseDouble(to.getLongitude())));
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // On an error the distance stays cleared and hidden, and the user is asked to pick the
        // places again.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(mContext, "路线规划失败，请重新选择地点", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the first route line the search returns.
        DrivingRouteLine line = result.getRouteLines().get(0);
        mPathInfo.setDistance(line.getDistance() + "");
        mPathInfo.setDuration(line.getDuration() + "");
        // The distance is in metres, and the division truncates to one decimal: 12,345 m gives
        // 12,345 / 100 = 123, then 123 / 10.0 = 12.3 km.
        mDistanceTextView.setText("距离" + (line.getDistance() / 100 / 10.0) + "公里");
        mDistanceTextView.setVisibility(View.VISIBLE);
        // Drawing is optional. Pages bound without a BaiduMap still get the distance text.
        if (mBaiduMap == null) {
            return;
        }
        // Removes all earlier overlays and markers, so only the newest route is shown.
        mBaiduMap.clear();
        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
        mBaiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(line);
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    /**
     * Route overlay that swaps in the app's own start and destination marker images.
     */
    private static class MyDrivingRouteOverlay extends DrivingRouteOverlay {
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
}
