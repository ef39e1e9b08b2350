// Stand-in for the Baidu search SDK's PoiSearch: finds, in the stand-in place list, the places of the city whose name or address holds the keyword, one page at a time, and reports on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (Places.Place place : Places.ALL) {
            // Matching is a plain substring test on name and address, with the city compared as a
            // prefix after every 市 is dropped, unlike the real service's search of its POI data.
            if (option.mCity != null && option.mKeyword != null && place.city.startsWith(option.mCity.replace("市", ""))
                    && (place.name.contains(option.mKeyword) || place.address().contains(option.mKeyword))) {
                PoiInfo info = new PoiInfo();
                info.name = place.name;
                info.address = place.address();
                info.city = place.city;
                info.location = new LatLng(place.latitude, place.longitude);
                info.type = place.busStation ? PoiInfo.POITYPE.BUS_STATION : PoiInfo.POITYPE.POINT;
                found.add(info);
            }
        }
        int from = option.mPageNum * option.mPageCapacity;
        List<PoiInfo> page = from < found.size()
                ? new ArrayList<>(found.subList(from, Math.min(found.size(), from + option.mPageCapacity)))
                : new ArrayList<PoiInfo>();
        final PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR, page);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
