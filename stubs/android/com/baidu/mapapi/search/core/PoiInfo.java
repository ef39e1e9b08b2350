// Stand-in for the Baidu search SDK's PoiInfo: one place found by PoiSearch.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    /**
     * The SDK's POITYPE also has BUS_LINE, SUBWAY_STATION and SUBWAY_LINE.
     */
    public enum POITYPE {
        POINT,
        BUS_STATION
    }

    public String name;
    public String address;
    public String city;
    public LatLng location;
    public POITYPE type;
}
