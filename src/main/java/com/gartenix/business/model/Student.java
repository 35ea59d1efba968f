/*
 * Per-student attendance data: an image path, an int status, a float attendance value and three
 * int counters named truant, behind and ahead. Warning embeds one Student, and
 * ClassmateSectionAttendanceListQuery returns a list of them.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Student extends BaseModel {

	private String imagePath;
	private int status;
	private float attendance;
	/**
	 * The three counters are independent ints, and nothing here keeps them consistent with
	 * attendance.
	 */
	private int truant;
	private int behind;
	private int ahead;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}

	public int getTruant() {
		return truant;
	}

	public void setTruant(int truant) {
		this.truant = truant;
	}

	public int getBehind() {
		return behind;
	}

	public void setBehind(int behind) {
		this.behind = behind;
	}

	public int getAhead() {
		return ahead;
	}

	public void setAhead(int ahead) {
		this.ahead = ahead;
	}
}
