package com.zallelin.nologin.gpstrack.javabeans;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One GPS workout, a row of the GPSTrack table in ppg.utils.DBHelper. time is the start of the
 * workout.
 */
public class GPSTrack implements Serializable, Cloneable {

	private int id;
	private Calendar time;
	private int step;
	private int speed;
	private int calories;
	private int hr;
	private int distance;
	private int duration;

	/**
	 * Shallow copy: the copy shares the same Calendar object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Calendar getTime() {
		return time;
	}

	public void setTime(Calendar time) {
		this.time = time;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
