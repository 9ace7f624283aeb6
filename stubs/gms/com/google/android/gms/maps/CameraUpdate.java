/*
 * Stand-in for the Google Maps SDK (play-services-maps), written for this project: a plain map
 * without tiles or drawing that keeps what the app puts on it. A camera move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
