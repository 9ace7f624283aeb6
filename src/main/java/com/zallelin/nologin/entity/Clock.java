package com.zallelin.nologin.entity;

import java.io.Serializable;

/**
 * One alarm of the band, a row of jstylehealth_clock (see WeekDao). time is "HH:mm", day the
 * list of weekdays, flag 1 when the alarm is on.
 */
public class Clock implements Serializable {

	private int id;
	private int flag;
	private int type;
	private String time;
	private String day;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
