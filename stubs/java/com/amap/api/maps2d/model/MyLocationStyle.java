// Stand-in for com.amap.api.maps2d.model.MyLocationStyle (AMap 2D map SDK, not served by Maven
// Central): how the "my location" dot is drawn; the stand-in map draws none, so nothing is kept.
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
