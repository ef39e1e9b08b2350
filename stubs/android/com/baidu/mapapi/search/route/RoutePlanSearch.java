// Stand-in for the Baidu search SDK's RoutePlanSearch: a driving search answers, on the main looper, with one route that is the straight line between the two points (haversine metres, seconds at 40 km/h).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private static final double METRES_PER_SECOND = 40000 / 3600.0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result;
        if (option.mFrom == null || option.mTo == null || option.mFrom.mLocation == null || option.mTo.mLocation == null) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            LatLng from = option.mFrom.mLocation;
            LatLng to = option.mTo.mLocation;
            double metres = Places.metres(from.latitude, from.longitude, to.latitude, to.longitude);
            List<DrivingRouteLine> lines = new ArrayList<>();
            // The real search returns road routes; here each route is one straight line, e.g.
            // 10000 m takes round(10000 / 11.11) = 900 s.
            lines.add(new DrivingRouteLine(from, to, (int) Math.round(metres), (int) Math.round(metres / METRES_PER_SECOND)));
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
