/*
 * Stand-in for the AMap 3D map SDK, written for this project: a plain map without tiles or
 * drawing that keeps what the app puts on it. A camera move (a new centre and/or
 * zoom level).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
