// Stand-in for the Baidu location SDK's LocationClient: a device that, once started, reports one fix to its listeners on the main looper: a fixed point in 宁德市, or the point of the system property "alt399.location" ("lat,lng"), with the city and address of the nearest known place.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double DEFAULT_LATITUDE = 26.6657;
    private static final double DEFAULT_LONGITUDE = 119.5479;
    private static final float RADIUS = 30f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * The option is ignored here. The SDK's client uses it, for example a scan span of 1000 ms or
     * more for repeated fixes; this stub reports once per start.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mStarted = true;
        report();
    }

    public void stop() {
        mStarted = false;
    }

    private void report() {
        double latitude = DEFAULT_LATITUDE;
        double longitude = DEFAULT_LONGITUDE;
        String point = System.getProperty("alt399.location");
        if (point != null && point.contains(",")) {
            String[] parts = point.split(",");
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        }
        Places.Place place = Places.nearest(latitude, longitude);
        final BDLocation location = new BDLocation(latitude, longitude, RADIUS, place.city, place.fullAddress());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
