// Stand-in for com.amap.api.maps2d.model.Marker (AMap 2D map SDK, not served by Maven Central): a
// placed marker holding its position; remove() takes it off its map.
package com.amap.api.maps2d.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> owner;
    private final Runnable onChange;

    /** Used by AMap.addMarker: owner is the map's marker list, onChange redraws the map. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        this.position = options.position;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
