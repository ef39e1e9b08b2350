package com.zennomex.alt399.common.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;

public class BaiduMapUtil {
    public void startLocate(final BDLocationListener listener) {
        final LocationClient client = new LocationClient(AltApplication.getApplication());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.stop();
                AltUserCache.shareInstance().setmCurrentlocation(location);
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.start();
    }

}
