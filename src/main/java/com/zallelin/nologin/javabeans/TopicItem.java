/*
 * Plain record with public mutable fields for an entry's text, checked and title flags and three
 * integers, all set by the constructor.
 */
package com.zallelin.nologin.javabeans;

public class TopicItem {
	public String text;
	public boolean isChecked;
	public int id;
	/**
	 * The constructor always overwrites this default.
	 */
	public boolean isTitle = false;
	public int stringId;
	public int index;
	
	public TopicItem(String text, boolean isChecked, int id, boolean isTitle,
			int stringId, int index) {
		super();
		this.text = text;
		this.isChecked = isChecked;
		this.id = id;
		this.isTitle = isTitle;
		this.stringId = stringId;
		this.index = index;
	}
	
	
}
