// Stand-in for the Baidu location SDK's BDLocation: one fix (point, accuracy, city and address) made by LocationClient.
package com.baidu.location;

/**
 * Holds one fix that LocationClient builds; every value is set once and only read back.
 */
public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final String mCity;
    private final Address mAddress;

    BDLocation(double latitude, double longitude, float radius, String city, String address) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mCity = city;
        mAddress = new Address(address);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddrStr() {
        return mAddress.address;
    }

    public Address getAddress() {
        return mAddress;
    }
}
