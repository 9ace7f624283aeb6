package com.zallelin.nologin.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Keeps the phone's last known position for the SOS message: MainFragmentActivity sends lat and
 * lng to the SOS contacts when the device raises an alarm. Both stay 0 until the first fix.
 */
public class AmapLocationUtils {

	public static double lat;
	public static double lng;

	private static AMapLocationClient client;

	/**
	 * Starts continuous location updates (one fix every 10 s). A later call replaces the running
	 * client, so only one is ever active.
	 */
	public static void init(Context context) {
		if (client != null) {
			client.stopLocation();
		}
		client = new AMapLocationClient(context.getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setInterval(10000);
		client.setLocationOption(option);
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		});
		client.startLocation();
	}
}
