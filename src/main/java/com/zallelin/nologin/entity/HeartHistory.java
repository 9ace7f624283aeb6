package com.zallelin.nologin.entity;

/**
 * Header of one heart-rate history entry: the device, the day and the time slot.
 */
public class HeartHistory {

	private String address;
	private String date;
	private String timebucket;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTimebucket(String timebucket) {
		this.timebucket = timebucket;
	}
}
