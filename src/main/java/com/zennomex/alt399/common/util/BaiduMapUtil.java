package com.zennomex.alt399.common.util;

public class BaiduMapUtil {
    public void startLocate() {
    }

}
