/*
 * Stand-in for the AMap 3D map SDK, written for this project: a plain map without tiles or
 * drawing that keeps what the app puts on it. Distance helper.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    /** Great-circle distance between the two points, in metres. */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        float[] results = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        return results[0];
    }
}
