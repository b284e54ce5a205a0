// Stand-in for com.amap.api.maps2d.MapView (AMap 2D map SDK, not served by Maven Central): a plain
// grey View with no map tiles. It turns a tap into the LatLng under it (a linear projection around
// the camera centre at the map's zoom), handed to AMap's OnMapClickListener. The lifecycle calls
// keep nothing.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;

public class MapView extends View {
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E8E0);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Degrees per pixel at the map's zoom (256-pixel world at zoom 0).
            double d = 360.0 / (256.0 * Math.pow(2, map.zoom));
            LatLng tapped = new LatLng(map.center.latitude - (event.getY() - getHeight() / 2f) * d,
                    map.center.longitude + (event.getX() - getWidth() / 2f) * d);
            if (map.onMapClickListener != null) {
                map.onMapClickListener.onMapClick(tapped);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
