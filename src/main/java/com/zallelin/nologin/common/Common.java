/*
 * Holds app-wide mutable state in static fields that any code in the process can read or replace;
 * each starts null, zero or false until assigned.
 */
package com.zallelin.nologin.common;

import android.graphics.Typeface;

import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.javabeans.TopicItem;

import java.util.List;

public class Common {

	public static UserInfo userInfo = null;
	public static List<SOSContacts> sosList;
	public static int uid;
	public static List<TopicItem> topicList;
	public static Typeface typeface_number = null;
	public static boolean isFirstTimeConnect = false;  
	public static  boolean isGoogle = false ;
}
