// Stand-in for the Baidu map SDK's BitmapDescriptor: names a marker icon by its drawable resource (0 = the default marker); nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
