/*
 * Holds a department's name, attendance rate, total and actual student counts, a type code and a
 * linked User, each stored and returned exactly as set.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Department extends BaseModel {
	private String departmentName;
	private float attendance;
	private int totalStudent;
	/**
	 * realStudent and totalStudent are independent ints, and nothing here keeps realStudent at or
	 * below totalStudent or derives attendance from the two.
	 */
	private int realStudent;
	private int type;
	/**
	 * getUser returns the stored User object itself, so changes made to it through the returned
	 * reference change this department's user.
	 */
	private User user;

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}

	public int getTotalStudent() {
		return totalStudent;
	}

	public void setTotalStudent(int totalStudent) {
		this.totalStudent = totalStudent;
	}

	public int getRealStudent() {
		return realStudent;
	}

	public void setRealStudent(int realStudent) {
		this.realStudent = realStudent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
