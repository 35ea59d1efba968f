/*
 * Teacher data: a staff number and a department held as strings, an image path, and a float
 * attendance value. The number is a String here, unlike the int SectionDetail.number, so leading
 * zeros or letters are kept.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Teacher extends BaseModel {

	private String number;
	private String department;
	private String imagePath;
	private float attendance;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}
}
