// Stand-in for com.amap.api.maps2d.UiSettings (AMap 2D map SDK, not served by Maven Central).
package com.amap.api.maps2d;

public final class UiSettings {
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
