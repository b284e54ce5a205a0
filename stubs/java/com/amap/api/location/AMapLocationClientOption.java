// Stand-in for com.amap.api.location.AMapLocationClientOption (AMap location SDK, not served by
// Maven Central): the options the project's callers set; the stand-in client does not read them.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
