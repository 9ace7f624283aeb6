/*
 * Holds three user settings and copies them to and from one private SharedPreferences file through
 * the nested PreferencesUtils helpers. getUserInfoFromSharedPreferences builds a fresh object from
 * stored values, and syncToLocal writes the fields back. Changes made through the setters
 * therefore persist only after syncToLocal. PreferencesUtils caches the first SharedPreferences it
 * opens in a static field and reuses it for every later call.
 */
package com.zallelin.nologin.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {

	public static final String PREF_DEVICETYPE = "DeviceType"; 
	public static final String PREF_DEBUGMODE = "DebugMode"; 
	public static final String PREF_COLLECT_LOG = "_COLLECT_LOG";
	private String deviceType = null;
	private int debugMode;
	private boolean collectLog;
	
	
	public boolean getCollectLog(){
		return collectLog;
	}

	public void setCollectLog(boolean collectLog) {
		this.collectLog = collectLog;
	}
	
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Missing keys fall back to the helpers' defaults, so on first run the result has deviceType
	 * "" rather than null, debugMode 0 and collectLog false.
	 */
	public static UserInfo getUserInfoFromSharedPreferences(Context context) {
		UserInfo ui = new UserInfo();
		ui.deviceType = PreferencesUtils.ReadFromPreferencesString(context,
				PREF_DEVICETYPE);
		ui.debugMode = PreferencesUtils.ReadFromPreferencesInt(context, PREF_DEBUGMODE);
		ui.collectLog = PreferencesUtils.ReadFromPreferencesBoolean(context, PREF_COLLECT_LOG);
		
		
		return ui;
	}

	/**
	 * Each value goes through its own synchronous commit. A null deviceType removes that key,
	 * which then reads back as the empty string.
	 */
	public void syncToLocal(Context context) {
		PreferencesUtils.WriteToPreferencesString(context, PREF_DEVICETYPE, deviceType);
		PreferencesUtils.WriteToPreferencesInt(context, PREF_DEBUGMODE, debugMode);
		PreferencesUtils.WriteToPreferencesBoolean(context, PREF_COLLECT_LOG, collectLog);

	}

	public static class PreferencesUtils {
		/**
		 * Filled on first use from whichever Context arrives. Later Context arguments are ignored,
		 * and the field is never reset.
		 */
		private static SharedPreferences pre = null;
		private static final String FILENAME = "Lemoo";

		public static SharedPreferences getPreferences(Context context) {
			return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		}

		

		public static int ReadFromPreferencesInt(Context context,
				String valueName) {
			if (pre == null)
				pre = getPreferences(context);
			return pre.getInt(valueName, 0);
		}

		public static String ReadFromPreferencesString(Context context,
				String valueName) {
			if (pre == null)
				pre = getPreferences(context);
			return pre.getString(valueName, "");
		}
		public static boolean ReadFromPreferencesBoolean(Context context,
				String valueName) {
			if (pre == null)
				pre = getPreferences(context);
			return pre.getBoolean(valueName, false);
		}

		public static void WriteToPreferencesInt(Context context,
				String valueName, int Value) {
			if (pre == null)
				pre = getPreferences(context);
			SharedPreferences.Editor editor = pre.edit();
			editor.putInt(valueName, Value);
			// commit() writes synchronously on the calling thread, and its boolean result is
			// discarded here and in the other writers.
			editor.commit();
		}

		public static void WriteToPreferencesString(Context context,
				String valueName, String Value) {
			if (pre == null)
				pre = getPreferences(context);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString(valueName, Value);
			editor.commit();
		}
		public static long ReadFromPreferencesLong(Context context,
				String valueName) {
			if (pre == null)
				pre = getPreferences(context);
			return pre.getLong(valueName, 0);
		}
		public static void WriteToPreferencesLong(Context context,
				String valueName, long Value) {
			if (pre == null)
				pre = getPreferences(context);
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong(valueName, Value);
			editor.commit();
		}
		public static void WriteToPreferencesBoolean(Context context,
				String valueName, boolean Value) {
			if (pre == null)
				pre = getPreferences(context);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(valueName, Value);
			editor.commit();
		}
	}
}
