// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK, not served by Maven
// Central). No AMap location service is behind it, so a started client delivers no fix: the
// listener is never called and callers go on without a position.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
    }

    public void stopLocation() {
    }

    public void onDestroy() {
    }
}
