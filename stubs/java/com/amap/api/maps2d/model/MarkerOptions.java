// Stand-in for com.amap.api.maps2d.model.MarkerOptions (AMap 2D map SDK, not served by Maven
// Central): what AMap.addMarker places; only the position is kept (the map draws no markers).
package com.amap.api.maps2d.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
