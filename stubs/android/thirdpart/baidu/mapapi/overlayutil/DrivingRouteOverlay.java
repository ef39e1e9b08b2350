// Stand-in for the Baidu map overlay util's DrivingRouteOverlay: shows a driving route as a start marker, a terminal marker and the line between them.
package thirdpart.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (mRouteLine == null) {
            return options;
        }
        LatLng start = mRouteLine.getStartLocation();
        LatLng terminal = mRouteLine.getTerminalLocation();
        // Only a straight line from start to terminal; the library draws each step's way points
        // and marks the step nodes.
        options.add(new PolylineOptions().points(Arrays.asList(start, terminal)));
        options.add(new MarkerOptions().position(start).icon(orDefault(getStartMarker())));
        options.add(new MarkerOptions().position(terminal).icon(orDefault(getTerminalMarker())));
        return options;
    }

    /** Overridden to give the start marker's icon; null means the default marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Overridden to give the terminal marker's icon; null means the default marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private static BitmapDescriptor orDefault(BitmapDescriptor descriptor) {
        return descriptor != null ? descriptor : BitmapDescriptorFactory.defaultMarker();
    }
}
