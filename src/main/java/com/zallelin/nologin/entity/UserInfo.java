package com.zallelin.nologin.entity;

/**
 * The user's profile as sent to the server. All values are strings; gender is "1" or "2" and
 * birthday "yyyy-MM-dd".
 */
public class UserInfo {

	private String userId;
	private String gender;
	private String birthday;
	private String height;
	private String weight;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
