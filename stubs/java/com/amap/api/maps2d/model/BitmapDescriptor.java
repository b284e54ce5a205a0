// Stand-in for com.amap.api.maps2d.model.BitmapDescriptor (AMap 2D map SDK, not served by Maven
// Central): an icon; the stand-in map draws no icons, so it holds nothing.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
