// Stand-in for com.amap.api.maps2d.CameraUpdate (AMap 2D map SDK, not served by Maven Central): a
// change of the map's camera, here a zoom step.
package com.amap.api.maps2d;

public final class CameraUpdate {
    final float zoomBy;

    CameraUpdate(float zoomBy) {
        this.zoomBy = zoomBy;
    }
}
