/*
 * Mutable record that moves between the database helpers and the screens. It has only the default
 * constructor, so every int and float starts at 0 and each String at null until a setter runs.
 * Nothing is checked or computed here: each getter returns exactly what was set.
 */
package com.zallelin.nologin.entity;

/**
 * One activity or sleep record of the band, as stored in youhoung_shouhuan (see DbDao) and
 * youhoung_shouhuan_detail (see SportDetailDao). time_bucket is the "time" column; time is the
 * "sportTime" column of the detail table.
 */
public class SportData {

	private String address;
	private String date;
	/**
	 * Kept as a String, while time further down is an int; the accessors are getTime_bucket and
	 * getTime, so choose by the type you need.
	 */
	private String time_bucket;
	private int type;
	private int steps;
	private int run_steps;
	private float distance;
	private float calorie;
	/**
	 * Sleep and step fields sit in the same object; any of them that is not set stays 0.
	 */
	private int deepSleep;
	private int lightSleep;
	private int sleepQuilty;
	private int time;
	private int BPM;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime_bucket() {
		return time_bucket;
	}

	public void setTime_bucket(String time_bucket) {
		this.time_bucket = time_bucket;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setRun_steps(int run_steps) {
		this.run_steps = run_steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getLightSleep() {
		return lightSleep;
	}

	public void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
	}

	public int getSleepQuilty() {
		return sleepQuilty;
	}

	public void setSleepQuilty(int sleepQuilty) {
		this.sleepQuilty = sleepQuilty;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getBPM() {
		return BPM;
	}
}
