/*
 * Stand-in for the AMap location SDK, written for this project: locations come from Android's
 * LocationManager (GPS provider). The client: between startLocation()
 * and stopLocation() it requests updates at the option's interval and hands each fix to the
 * listener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                    locationListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            Log.w("AMapLocationClient", "no location permission", e);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(locationListener);
        started = false;
    }
}
