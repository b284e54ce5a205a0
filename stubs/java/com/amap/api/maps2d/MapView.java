// Stand-in for com.amap.api.maps2d.MapView (AMap 2D map SDK, not served by Maven Central): a plain
// View with no map tiles. It draws a grey field with the markers (red) and "my location" (blue) as
// dots, and turns a tap into the LatLng under it (a linear projection around the camera centre at
// the map's zoom), handed to AMap's OnMapClickListener. The lifecycle calls keep nothing.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    /** Degrees of longitude per pixel at the map's zoom (256-pixel world at zoom 0). */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.zoom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            double d = degreesPerPixel();
            LatLng tapped = new LatLng(map.center.latitude - (event.getY() - getHeight() / 2f) * d,
                    map.center.longitude + (event.getX() - getWidth() / 2f) * d);
            if (map.onMapClickListener != null) {
                map.onMapClickListener.onMapClick(tapped);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFFD03030);
        for (Marker m : map.markers) {
            drawDot(canvas, m.getPosition(), r);
        }
        if (map.myLocation != null) {
            paint.setColor(0xFF3060D0);
            drawDot(canvas, map.myLocation, r);
        }
    }

    private void drawDot(Canvas canvas, LatLng p, float r) {
        double d = degreesPerPixel();
        float x = (float) (getWidth() / 2f + (p.longitude - map.center.longitude) / d);
        float y = (float) (getHeight() / 2f - (p.latitude - map.center.latitude) / d);
        canvas.drawCircle(x, y, r, paint);
    }
}
