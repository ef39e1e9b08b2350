// Stand-in for the Baidu map SDK's SDKInitializer: nothing to set up, since the stand-in needs no key or native library.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
