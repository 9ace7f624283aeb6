/*
 * Runs as a started service that asks for location updates from one provider and stops itself on
 * the first fix or when that provider is disabled. On builds whose fingerprint contains "generic"
 * it always uses GPS. Otherwise it uses GPS if enabled, then network, and with neither it stops at
 * once. Stopping leads to onDestroy, which unregisters the listener.
 */
package com.zallelin.nologin.gpstrack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class LocationService extends Service {
	String TAG = "LocationService";
	LocationTracker mylocListener;
	LocationManager mylocManager;
	String myprovider;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be driven through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mylocManager != null) {
			mylocManager.removeUpdates(mylocListener);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Fetched again on every start command.
		mylocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A second start keeps the one listener, so onDestroy's removeUpdates removes every request.
		if (mylocListener == null) {
			mylocListener = new LocationTracker();
		}

		for (String provider : mylocManager.getAllProviders()) {
			Location loc = mylocManager.getLastKnownLocation(provider);
			if (loc != null) {
				Log.d(TAG, "Updating with last known location");
				break;
			}
		}
		if (Build.FINGERPRINT.contains("generic")) {
			Log.d(TAG, "App running on emulator");

			// A minTime and minDistance of 0 ask for updates as often as the provider delivers
			// them.
			mylocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, mylocListener);
		} else {
			if (mylocManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.d(TAG, "GPS Provider available");
				mylocManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, mylocListener);
			} else if (mylocManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.d(TAG, "NETWORK Provider available");
				mylocManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, mylocListener);
			} else {
				Log.w(TAG, "No provider found. Stopping service");
				this.stopSelf();
			}
		}

		// Returns the default Service start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	public class LocationTracker implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			Log.d(TAG, "Updating exact coordinates");
			Toast.makeText(getApplicationContext(), "Location changed",
					Toast.LENGTH_SHORT).show();
			// Stopping on the first fix makes each start a one-shot request, because onDestroy
			// then removes the updates.
			LocationService.this.stopSelf();
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Fires for any provider this listener is registered with, and ends the service.
			LocationService.this.stopSelf();
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}
}
