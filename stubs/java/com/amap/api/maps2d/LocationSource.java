// Stand-in for com.amap.api.maps2d.LocationSource (AMap 2D map SDK, not served by Maven Central):
// the app's source of "my location" fixes, activated when the location layer is enabled.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
