// Stand-in for com.amap.api.maps2d.model.Marker (AMap 2D map SDK, not served by Maven Central): a
// placed marker holding its position. The stand-in map draws no markers, so remove() has nothing
// to take off.
package com.amap.api.maps2d.model;

public final class Marker {
    private final LatLng position;

    /** Used by AMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
    }
}
