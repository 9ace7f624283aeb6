package com.zallelin.nologin.utils;

import android.util.Log;

/**
 * Log lines of the BLE code under one tag.
 */
public class MyLog {

	private static final String TAG = "Zallelin";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
