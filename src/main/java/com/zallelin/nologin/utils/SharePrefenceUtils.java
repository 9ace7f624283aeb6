/*
 * Wraps one SharedPreferences file, opened in private mode under the name passed to the
 * constructor, with typed get and set helpers. The static strings are key names, plus SP_NAME for
 * a file name. Every setter writes through commit, so it blocks until the value is stored and
 * ignores the success flag it returns.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefenceUtils {
	/**
	 * These are static but not final, so reassigning one changes the name for every reader and
	 * writer.
	 */
	public static String SP_NAME = "zallelin_userinfo";
	public static String DEVICE_NAME = "device_name";
	public static String DEVICE_TYPE = "device_type";
	public static String DEVICE_CHANGE = "device_change";
	public static String QQ = "QQ";
	public static String DEVICE_MAC = "address";
	public static String TOKEN = "token";
	public static String OPENID = "openid";
	public static String SIT = "sit";
	public static String LOGIN_TYPE = "login_type";
	public static String LAST_DAY = "lastDay";
	public static String SP_AGE = "userinfo_age";
	public static String SP_GENDER = "userinfo_gender";
	public static String SP_HEIGHT = "userinfo_height";
	public static String SP_WEIGHT = "userinfo_weight";
	public static String SP_STEP = "userinfo_step";
	public static String SP_USERNAME = "userinfo_name";
	public static String IS_FIRST = "isFirst";
	public static String SP_SAVE_UNIT = "SaveUnit";
	public static String SP_GOOGLE_FIT = "Google_Fit";

	public static String SP_USER_ID = "user_id";

	private SharedPreferences sp;

	public SharePrefenceUtils(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void setSpBoolean(String key, boolean flag) {
		sp.edit().putBoolean(key, flag).commit();
	}

	/**
	 * A missing key reads as false, null or 0, so a stored false or 0 can't be told apart from a
	 * key that is absent.
	 */
	public boolean getSpBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setSpString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getSpString(String key) {
		return sp.getString(key, null);
	}

	public void setSpInteger(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getSpInteger(String key) {
		return sp.getInt(key, 0);

	}

}
