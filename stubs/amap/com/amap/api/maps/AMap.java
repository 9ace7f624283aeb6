/*
 * Stand-in for the AMap 3D map SDK, written for this project: a plain map without tiles or
 * drawing that keeps what the app puts on it. The map controller. It keeps the
 * markers, polylines and camera position given to it. With the my-location layer enabled it
 * takes fixes from Android's LocationManager (GPS provider, at the MyLocationStyle interval) and
 * hands each one to the OnMyLocationChangeListener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private LatLng cameraTarget;
    private float cameraZoom = 10;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private boolean myLocationEnabled;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    AMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        myLocationStyle.getInterval(), 0f, locationListener, Looper.getMainLooper());
                myLocationEnabled = true;
            } catch (SecurityException e) {
                Log.w("AMap", "no location permission", e);
            }
        } else {
            locationManager.removeUpdates(locationListener);
            myLocationEnabled = false;
        }
    }

    /** The markers added so far (stand-in accessor). */
    public List<Marker> getMapScreenMarkers() {
        return markers;
    }

    /** The polylines added so far (stand-in accessor). */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** The centre set by the last camera move, or null (stand-in accessor). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** The zoom level set by the last camera move (stand-in accessor). */
    public float getCameraZoom() {
        return cameraZoom;
    }
}
