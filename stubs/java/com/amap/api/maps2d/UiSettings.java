// Stand-in for com.amap.api.maps2d.UiSettings (AMap 2D map SDK, not served by Maven Central): the
// stand-in map shows no controls, so the setting is not kept.
package com.amap.api.maps2d;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
