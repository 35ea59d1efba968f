/*
 * Holds a year as a string plus integer semester and status values; each field is read and written
 * only through its own getter and setter.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Record extends BaseModel {

	private String year;
	private int semester;
	private int status;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getSemester() {
		return semester;
	}

	public void setSemester(int semester) {
		this.semester = semester;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
