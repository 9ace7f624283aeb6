/*
 * Holds one measurement record as a bean. It has integer readings, a Calendar time, file names, a
 * device type and an id. Each field has a plain getter and setter with no checks or conversions.
 * It implements Serializable, and every field is an int, String or Calendar, all of which Java
 * serialization can write.
 */
package com.zallelin.nologin.ppg.javabeans;

import java.io.Serializable;
import java.util.Calendar;

public class PPGData implements Serializable{
	private int hrv;
	private int va;
	private int fatigue;
	/**
	 * Stored by reference: setTime keeps the caller's Calendar and getTime returns that same
	 * object, so changing it later also changes this record.
	 */
	private Calendar time;
	private String file;
	private String deviceType;
	/**
	 * Int fields default to 0, so an unset reading looks the same as a stored zero. The String
	 * fields and time default to null.
	 */
	private int id;
	private int bp_high;
	private int bp_low;
	private int hr;
	/**
	 * Unlike the other readings, this is a String and is stored as given, without parsing.
	 */
	private String hr_width;
	private String upload_file;
	private int bounce;



	private int waveHeight;
	public int getHrv() {
		return hrv;
	}
	public void setHrv(int hrv) {
		this.hrv = hrv;
	}

	public int getFatigue() {
		return fatigue;
	}
	public void setFatigue(int fatigue) {
		this.fatigue = fatigue;
	}
	public int getVa() {
		return va;
	}
	public void setVa(int va) {
		this.va = va;
	}
	public Calendar getTime() {
		return time;
	}
	public void setTime(Calendar time) {
		this.time = time;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}

	public int getBp_low() {
		return bp_low;
	}

	public void setBp_low(int bp_low) {
		this.bp_low = bp_low;
	}

	public int getBp_high() {
		return bp_high;
	}

	public void setBp_high(int bp_high) {
		this.bp_high = bp_high;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHr_width() {
		return hr_width;
	}

	public void setHr_width(String hr_width) {
		this.hr_width = hr_width;
	}

	public String getUpload_file() {
		return upload_file;
	}

	public void setUpload_file(String upload_file) {
		this.upload_file = upload_file;
	}

	public int getBounce() {
		return bounce;
	}

	public void setBounce(int bounce) {
		this.bounce = bounce;
	}

	public int getWaveHeight() {
		return waveHeight;
	}

	public void setWaveHeight(int waveHeight) {
		this.waveHeight = waveHeight;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


}
