// Part of the Baidu SDK stand-in (no such class in the SDK): the place list that stands for Baidu's servers, used by the location, POI, reverse-geocoding and route stand-ins.
package com.baidu.mapapi.search.core;

import java.util.Arrays;
import java.util.List;

public final class Places {
    public static final class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String street;
        public final String streetNumber;
        public final double latitude;
        public final double longitude;
        public final boolean busStation;

        Place(String name, String city, String district, String street, String streetNumber,
              double latitude, double longitude, boolean busStation) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.street = street;
            this.streetNumber = streetNumber;
            this.latitude = latitude;
            this.longitude = longitude;
            this.busStation = busStation;
        }

        /** The address within the city, e.g. "东侨经济开发区宁川路1号". */
        public String address() {
            return district + street + streetNumber;
        }

        /** The full address, e.g. "福建省宁德市东侨经济开发区宁川路1号". */
        public String fullAddress() {
            return "福建省" + city + address();
        }
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("宁德市人民政府", "宁德市", "东侨经济开发区", "宁川路", "1号", 26.6657, 119.5479, false),
            new Place("宁德万达广场", "宁德市", "东侨经济开发区", "天湖东路", "1号", 26.6614, 119.5578, false),
            new Place("东湖公园", "宁德市", "东侨经济开发区", "环湖路", "8号", 26.6590, 119.5520, false),
            new Place("宁德师范学院", "宁德市", "东侨经济开发区", "学院路", "1号", 26.6490, 119.5610, false),
            new Place("宁德站", "宁德市", "蕉城区", "站前路", "1号", 26.6930, 119.5060, false),
            new Place("宁德汽车北站", "宁德市", "蕉城区", "蕉城北路", "88号", 26.6800, 119.5250, false),
            new Place("宁德市医院", "宁德市", "蕉城区", "蕉城南路", "13号", 26.6560, 119.5220, false),
            new Place("蕉城区人民政府", "宁德市", "蕉城区", "蕉城南路", "22号", 26.6600, 119.5270, false),
            new Place("南漈公园", "宁德市", "蕉城区", "南漈路", "6号", 26.6520, 119.5180, false),
            new Place("宁德时代新能源科技", "宁德市", "蕉城区", "漳湾镇新港路", "2号", 26.7120, 119.5780, false),
            new Place("福安市人民政府", "宁德市", "福安市", "阳泉路", "9号", 27.0880, 119.6480, false),
            new Place("霞浦县人民政府", "宁德市", "霞浦县", "松城街道人民路", "1号", 26.8850, 120.0050, false),
            new Place("万达广场", "宁德市", "东侨经济开发区", "天湖东路", "", 26.6622, 119.5568, true),
            new Place("市政府", "宁德市", "东侨经济开发区", "宁川路", "", 26.6648, 119.5472, true),
            new Place("福州站", "福州市", "晋安区", "华林路", "502号", 26.1130, 119.3150, false),
            new Place("福州南站", "福州市", "仓山区", "城门镇福峡路", "", 25.9840, 119.3850, false),
            new Place("五一广场", "福州市", "鼓楼区", "五一中路", "", 26.0780, 119.3050, false),
            new Place("福州长乐国际机场", "福州市", "长乐区", "漳港街道", "", 25.9350, 119.6630, false));

    private Places() {
    }

    /** The known place (not a bus stop) nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        // Any point, however far from these entries, is matched to the nearest listed place that
        // is not a bus stop, whereas the real service describes the point's own surroundings.
        Place best = null;
        double bestMetres = Double.MAX_VALUE;
        for (Place place : ALL) {
            if (place.busStation) {
                continue;
            }
            double metres = metres(latitude, longitude, place.latitude, place.longitude);
            if (metres < bestMetres) {
                best = place;
                bestMetres = metres;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
