/*
 * Stand-in for the AMap location SDK, written for this project: locations come from Android's
 * LocationManager (GPS provider). Receives each fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
