/*
 * Stand-in for the AMap location SDK, written for this project: locations come from Android's
 * LocationManager (GPS provider). One location fix.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
