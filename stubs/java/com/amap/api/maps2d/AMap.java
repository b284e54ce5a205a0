// Stand-in for com.amap.api.maps2d.AMap (AMap 2D map SDK, not served by Maven Central): the state
// of a MapView that a tap needs (camera centre and zoom) and its listeners. Enabling the location
// layer activates the LocationSource, as the real map does, and a fix it reports centres the
// camera; a tap on the view reaches OnMapClickListener with the LatLng under the finger.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public final class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MAX_ZOOM = 19f;
    private static final float MIN_ZOOM = 3f;

    private final UiSettings uiSettings = new UiSettings();
    /** Camera centre; until a fix it is Beijing, the SDK's default centre. */
    LatLng center = new LatLng(39.90923, 116.397428);
    float zoom = 10f;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    OnMapClickListener onMapClickListener;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    center = new LatLng(location.getLatitude(), location.getLongitude());
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomBy));
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }
}
