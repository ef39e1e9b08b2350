// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, map status, my-location state and listeners it is given, and hands out its overlays and map-click listener so they can be read and the listener fired.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps overlays, map status, my-location state and listeners in memory. Zoom is clamped to 4–21,
 * and a NaN zoom or null target keeps the current value. Overlays are detached on clear, and
 * getOverlays returns a copy.
 */
public class BaiduMap {
    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 4f;

    final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatus mMapStatus = new MapStatus(new LatLng(26.6657, 119.5479), 12f, null);
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfiguration;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(mOverlays);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.mStatus;
        LatLng target = status.target != null ? status.target : mMapStatus.target;
        float zoom = Float.isNaN(status.zoom) ? mMapStatus.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom));
        mMapStatus = new MapStatus(target, zoom, status.bound);
    }

    /** No animation in the stand-in: the new status is taken at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mOnMapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }
}
