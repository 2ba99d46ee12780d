// Stand-in for the Baidu map SDK (not served by any registry): how the "my location" point is
// shown; in FOLLOWING mode the map centres on the location data.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public final LocationMode locationMode;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
    }

    public enum LocationMode {
        NORMAL, FOLLOWING
    }
}
