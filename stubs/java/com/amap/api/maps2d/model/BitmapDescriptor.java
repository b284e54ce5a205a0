// Stand-in for com.amap.api.maps2d.model.BitmapDescriptor (AMap 2D map SDK, not served by Maven
// Central): an icon, here the drawable resource it was made from.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
