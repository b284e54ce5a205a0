// Stand-in for com.amap.api.maps2d.CameraUpdateFactory (AMap 2D map SDK, not served by Maven
// Central).
package com.amap.api.maps2d;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(amount);
    }
}
