// Stand-in for com.amap.api.maps2d.AMap (AMap 2D map SDK, not served by Maven Central): the state
// of a MapView (camera centre and zoom, markers, listeners). Enabling the location layer activates
// the LocationSource, as the real map does; a tap on the view reaches OnMapClickListener with the
// LatLng under the finger.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MAX_ZOOM = 19f;
    private static final float MIN_ZOOM = 3f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    /** Camera centre; until a fix or a move it is Beijing, the SDK's default centre. */
    LatLng center = new LatLng(39.90923, 116.397428);
    float zoom = 10f;
    LatLng myLocation;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    OnMapClickListener onMapClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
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
                    myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    center = myLocation;
                    view.invalidate();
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
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }
}
