/*
 * Stand-in for the Google Maps SDK (play-services-maps), written for this project: a plain map
 * without tiles or drawing that keeps what the app puts on it. Receives the map once it exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
