/*
 * Holds one item's type, status, attendance, text content, week and period position, a number and
 * an image path, all stored as given with no checks between them.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Item extends BaseModel {

	private int type;
	/**
	 * There is no range check here; a value such as 87.5 is kept exactly as set.
	 */
	private float attendance;
	private String content;
	private int status;
	private int weekIndex;
	private int classIndex;
	/**
	 * The number is kept as a string, so leading zeros or letters pass through unchanged.
	 */
	private String number;
	private String imagePath;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getWeekIndex() {
		return weekIndex;
	}

	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}

	public int getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(int classIndex) {
		this.classIndex = classIndex;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
