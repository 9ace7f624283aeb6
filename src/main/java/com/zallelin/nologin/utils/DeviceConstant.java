/*
 * Groups shared constants: string key names, a default user name and step goal, integer codes for
 * eight device types, and two device name strings.
 */
package com.zallelin.nologin.utils;

public class DeviceConstant {
	
	public static final String userId = "user_id";
	
	public static final String DEFUALT_USER_NAME = "Heart Beat";
	public static final int DEFUALT_STEP_GOAL = 10000;
	
	
	public static final String KEY_TIME_MODE = "DISTANCE_TIME_MODE";
	
	public static final String KEY_DISTANCE_UNITMODE = "DISTANCE_UNITMODE";
	
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_MAC = "address";
	
	public static final String DEVICE_TYPE = "device_type";
	//设备列表
	public static final int DEVICE_J064 = 0;
	/**
	 * The device type codes run from 0 to 7 with no gaps or repeats, one for each DEVICE_
	 * constant.
	 */
	public static final int DEVICE_J055 = 1;
	public static final int DEVICE_B005 = 2;
	public static final int DEVICE_J080 = 3;//j080
	public static final int DEVICE_J087 = 4;
	public static final int DEVICE_B018 = 5;//B018
	public static final int DEVICE_B018_PLUS = 6;//B018plus
	public static final int DEVICE_J080_PLUS = 7;//J080plus
	
	public static final String DEVICE_NAME_B018_PLUS="Zallelin heart+";
	public static final String DEVICE_NAME_j080_PLUS="J-Style GOGO+";
	
	public static final String KEY_LINE_ENABLE = "LINE_ENABLE";
	public static final String KEY_TWITTER_ENABLE = "TWITTER_ENABLE";
	public static final String KEY_FACEBOOK_ENABLE = "FACEBOOK_ENABLE";
	public static final String KEY_WHATSAPP_ENABLE = "WHATSAPP_ENABLE";
	
	//第三方登录
	public static final String SP_QQ="zallelin_qq";
	public static final String SP_WECHART="zallelin_wechart";
	
	
	//心跳自测值
	public static final String spBaseHeartValue="heart_baseValue";
	public static final String spName="zallelin_userinfo";
	//手机号国家列表
	public static final String KEY_countryCode="countryCode";

	
	public static final String spAge="userinfo_age";
}
