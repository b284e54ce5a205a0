// Stand-in for com.amap.api.location.AMapLocation (AMap location SDK, not served by Maven
// Central): a fix (an android.location.Location) with the SDK's error code and text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
