// Stand-in for the Baidu search SDK's DrivingRouteLine: a driving route, here the straight line between its two ends, with its length in metres and time in seconds.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
    private final LatLng mStart;
    private final LatLng mTerminal;
    private final int mDistance;
    private final int mDuration;

    DrivingRouteLine(LatLng start, LatLng terminal, int distance, int duration) {
        mStart = start;
        mTerminal = terminal;
        mDistance = distance;
        mDuration = duration;
    }

    /** Where the route starts (read by the overlay util). */
    public LatLng getStartLocation() {
        return mStart;
    }

    /** Where the route ends (read by the overlay util). */
    public LatLng getTerminalLocation() {
        return mTerminal;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getDuration() {
        return mDuration;
    }
}
