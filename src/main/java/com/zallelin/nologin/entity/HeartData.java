package com.zallelin.nologin.entity;

import java.io.Serializable;

/**
 * Heart rates of one time slot, a row of youhoung_shouhuan_heart (see HeartRateDao). heartRate
 * holds the columns rate1 to rate12.
 */
public class HeartData implements Serializable {

	private String address;
	private String date;
	private String time;
	private String rateIndex;
	private int[] heartRate;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRateIndex() {
		return rateIndex;
	}

	public void setRateIndex(String rateIndex) {
		this.rateIndex = rateIndex;
	}

	public int[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}
}
