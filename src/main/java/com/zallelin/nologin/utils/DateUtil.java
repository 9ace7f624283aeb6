/*
 * Converts between dates and the app's string and index forms: days as yy-MM-dd, clock times as
 * HH:mm or HH:mm:ss, 15-minute bucket indexes and 10-second count indexes. Week lists start on
 * Monday and hold eight days. Neighbouring days are found by adding or subtracting oneDay
 * milliseconds and formatting again. Most parsers catch failures and return 0, null or a fallback
 * instead of throwing.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.util.Log;

import com.zallelin.nologin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final int FIRST_DAY = Calendar.MONDAY;
	public static final long oneDay=24*60*60*1000;

	private static final long oneMinute=60*1000;
	
	/**
	 * A date of 0 means now. The array holds the Monday found by stepping back, the six days after
	 * it and the next Monday, so a Wednesday yields the Monday two days earlier through the Monday
	 * five days later.
	 */
	public static String[] getTodayWeek(long date) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		
		String[] week = new String[8];
		Calendar c = Calendar.getInstance();
		if(date!=0)
			c.setTimeInMillis(date);
		setToFirstDay(c);
		for (int i = 0; i < 8; i++){
			week[i] = sdf.format(c.getTime());
			c.add(Calendar.DATE, 1);
		}
		return week;
	}

	/**
	 * Steps back one day at a time, at most six steps, and keeps the time of day.
	 */
	private static void setToFirstDay(Calendar c) {
		while (c.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			c.add(Calendar.DATE, -1);
		}
	}
	
	public static String[] getNextWeek(String day,int w){
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		Date sDate=null;
		try {
			sDate=sdf.parse(day);
		} catch (Exception e) {
		}
		long nowL;
		// A w of 0 moves one day back before taking that day's week, and any other value moves one
		// day forward. So a Monday with 0 gives the previous week, while a Monday with 1 lands on
		// Tuesday of the same week.
		if(w==0)
		 nowL=sDate.getTime()-oneDay;
		else
		 nowL=sDate.getTime()+oneDay;	
		
		return getTodayWeek(nowL);
	}
	
	public static String getformatTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	
	public static String getformatDay(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		return sdf.format(date);
	}
	
	/**
	 * 返回明天的 DAY_OF_WEEK
	 */
	public static int getNextDayOfWeek(){
		Calendar c=Calendar.getInstance();
		long now=new Date().getTime();
		long nextDay=now+oneDay;
		c.setTimeInMillis(nextDay);
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	
	/**
	 * An unparseable string leaves the result at 0, the epoch, and getNextDay and getYesterday
	 * then step from that value.
	 */
	public static long getDateLong(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		long dateLong=0;
		try {
			Date date2=sdf.parse(date);
			dateLong=date2.getTime();
		} catch (Exception e) {
		}
		return dateLong;
	}
	
	public static long getTimeLong(String timeBucket){
		long timeLong=0;
		try {
			// Expects HH:mm, with hours from the first two characters and minutes from index 3 on.
			// For example, 07:30 gives (7*60+30)*60000 = 27000000 ms, and any failure is logged
			// and yields 0.
			int hour=Integer.parseInt(timeBucket.substring(0, 2));
			int minutes=Integer.parseInt(timeBucket.substring(3));
			timeLong=(hour*60+minutes)*60*1000;
		} catch (Exception e) {
			Log.e("abc", timeBucket);
		}
		return timeLong;
	}
	
	public static String getNextDay(String nowDay){
		
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(getDateLong(nowDay)+oneDay);
	    return getformatDay(c.getTime());
	}
	
	public static String getYesterday(String nowDay){
		
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(getDateLong(nowDay)-oneDay);
	    return getformatDay(c.getTime());
	}
	
	public static String timeBucket(int timeBucket) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = "00:00";
		// 1个单位是15分钟
		Calendar c = Calendar.getInstance();
		try {
			Date date = sdf.parse(time);
			// 默认按15分钟算的
			c.setTimeInMillis(date.getTime() + timeBucket * 15 * 60 * 1000L);
		} catch (Exception e) {
		}
		return sdf.format(c.getTime());
	}
	
	public static String getSleepTime(int minute){
		int hour=minute/60;
		int min=minute%60;		
		// There is no zero padding, so 125 minutes gives 2:5.
		return hour+":"+min;
	}
	
	public static String getPeroidTime(String start,String end){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String s=null;
		try {
			Date date1=sdf.parse(start);
			Date date2=sdf.parse(end);
			// From 08:00 to 09:45 is 105 minutes, giving 1小时45分钟, and whole hours drop the minute
			// part. An end before the start gives negative parts, and a parse failure returns
			// null.
			int minutes=(int) ((date2.getTime()-date1.getTime())/oneMinute);
			int d=minutes%60;
			
			if(d==0)
				s=(minutes/60)+"小时";
			else 
				s=(minutes/60)+"小时"+(minutes%60)+"分钟";
			
		} catch (Exception e) {
		}
		return s;
	}
	
	public static int getSportTime(String start,String end){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		int minutes=0;
		try {
			Date date1=sdf.parse(start);
			Date date2=sdf.parse(end);
			minutes=(int) ((date2.getTime()-date1.getTime())/oneMinute);
		} catch (Exception e) {
		}
		return minutes;
	}
	
	public static Date getTimeDate(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date=null;
		try {
			// The Date carries only the parsed clock time on the epoch day, and it is null when
			// parsing fails.
			date=sdf.parse(time);
		} catch (Exception e) {
		}
		return date;
	}
	
	public static Date getHeartTime(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date date=null;
		try {
			date=sdf.parse(time);
		} catch (Exception e) {
		}
		return date;
	}
	
	public static String getNowIntTime(){
		int t =(int) (System.currentTimeMillis()/1000);
		return String.valueOf(t);
	}
	
	public static String getNowIntTime(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		long t=0;
		try {
			// Gives midnight of the given day in epoch seconds, and a parse failure falls back to
			// the current time.
			t = sdf.parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			t=System.currentTimeMillis() / 1000;
		}
	
		return String.valueOf(t);
	}
	
	public static boolean AlarmTime(Date date, Context context){
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		String time=sdf.format(date);
		String[] alarm=context.getResources().getStringArray(R.array.alarmarray);
		// The hour is formatted with two digits, so an entry matches only when written the same
		// way, such as 09.
		return Arrays.asList(alarm).contains(time);
	}
	
	public static long getAlarmTime(Context context){
		
		Calendar calendar=Calendar.getInstance();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		calendar.get(Calendar.MINUTE);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		// Before 8:00 the slot is 8:00 today, and 12:xx or 13:xx jumps to 14:00. From 18:00 on it
		// moves to 8:00 the next day, and any other hour goes to the next whole hour, so 10:25
		// gives 11:00.
		if(hour<8){
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			System.out.println(calendar.get(Calendar.HOUR_OF_DAY)+" "+calendar.get(Calendar.MINUTE));
			return calendar.getTimeInMillis();
		}
		
		if(hour>=12&&hour<14){
			calendar.set(Calendar.HOUR_OF_DAY, 14);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			System.out.println(calendar.get(Calendar.HOUR_OF_DAY)+" "+calendar.get(Calendar.MINUTE));
			return calendar.getTimeInMillis();
		}
		
		if(hour>=18){
			// Calendar is lenient by default, so day+1 past the end of a month rolls into the next
			// month.
			calendar.set(Calendar.DAY_OF_MONTH,day+1);
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			System.out.println(calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+" "+calendar.get(Calendar.MINUTE));
			return calendar.getTimeInMillis();
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, hour+1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		System.out.println(calendar.get(Calendar.HOUR_OF_DAY)+" "+calendar.get(Calendar.MINUTE));
		return calendar.getTimeInMillis();
	}



	public static int get10Scount(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		int count=0;
		
		try {
			Date date=sdf.parse(time);
			Date dateBase=sdf.parse("00:00:00");
			// Both times use the same format, so their shared time-zone offset cancels; 00:01:30
			// gives 90 s / 10 = 9.
			count=(int) ((date.getTime()-dateBase.getTime())/(1000*10));
		} catch (Exception e) {
		}
		return count;
	}
	
	public static String getCountTime(int count) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String base = "00:00:00";
		long time = 0;
		try {
			// This is the inverse of get10Scount, so 9 gives 00:01:30. Only the time of day is
			// formatted, so counts of 8640 (one day) or more wrap.
			time = sdf.parse(base).getTime() + count * 1000 * 10;
		} catch (Exception e) {
		}
		return sdf.format(new Date(time));
	}
	
	public static String getFormateTime(int count){
		String time="";
		// Pads values below 10 to two digits, so 7 gives 07 and 12 stays 12.
		if(count<10){
			time+="0";
		}
		time+=count;
		return time;
	}
	
	public static int getBetweenYear(String year){
		Calendar calendar=Calendar.getInstance();
		// A non-numeric year throws NumberFormatException here, and a birth year after the current
		// year returns 0.
		int birthYear=Integer.valueOf(year);
		int nowY=calendar.get(Calendar.YEAR);
		
		if(nowY-birthYear>=0)
			return nowY-birthYear;
		else
			return 0;
	}
	
	public static boolean isAfterDay(String date){
		
		// Unlike the other day parsers, this one expects a four-digit year. The parsed value is
		// midnight, so today itself returns false, and a parse failure also returns false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		boolean after=false;
		try {
			after=sdf.parse(date).after(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return after;
	}
	
	public static String timeBucketHistory(int timeBucket) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = "12:00";
		// 1个单位是15分钟
		Calendar c = Calendar.getInstance();
		try {
			Date date = sdf.parse(time);
			// 默认按15分钟算的
			c.setTimeInMillis(date.getTime() + timeBucket * 15 * 60 * 1000L);
		} catch (Exception e) {
		}
		return sdf.format(c.getTime());
	}
	
}
