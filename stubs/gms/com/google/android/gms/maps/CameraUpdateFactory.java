/*
 * Stand-in for the Google Maps SDK (play-services-maps), written for this project: a plain map
 * without tiles or drawing that keeps what the app puts on it. Makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
