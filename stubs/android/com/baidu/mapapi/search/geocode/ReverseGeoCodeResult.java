// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point and its parts.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    /**
     * Only district, street and street number exist here; the SDK's component also carries
     * province and city, among others.
     */
    public static class AddressComponent {
        public String district;
        public String street;
        public String streetNumber;
    }

    private final String mAddress;
    private final AddressComponent mAddressDetail;
    private final LatLng mLocation;

    ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent addressDetail, LatLng location) {
        this.error = error;
        mAddress = address;
        mAddressDetail = addressDetail;
        mLocation = location;
    }

    public String getAddress() {
        return mAddress;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
