/*
 * Attendance warning for one student: the embedded Student model, a class name, an int status,
 * four int counters (truant, leave, delayed and ahead) and a punishment text.
 * AttendanceWarningListResponseQuery returns a list of these.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Warning extends BaseModel {

	/**
	 * This is a full Student object, so its own truant and ahead counters sit beside this
	 * warning's counters, and the two sets are not synchronized.
	 */
	private Student student;
	private String className;
	private int status;
	private int truant;
	private int leave;
	private int delayed;
	private int ahead;
	private String punishment;

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTruant() {
		return truant;
	}

	public void setTruant(int truant) {
		this.truant = truant;
	}

	public int getLeave() {
		return leave;
	}

	public void setLeave(int leave) {
		this.leave = leave;
	}

	public int getDelayed() {
		return delayed;
	}

	public void setDelayed(int delayed) {
		this.delayed = delayed;
	}

	public int getAhead() {
		return ahead;
	}

	public void setAhead(int ahead) {
		this.ahead = ahead;
	}

	public String getPunishment() {
		return punishment;
	}

	public void setPunishment(String punishment) {
		this.punishment = punishment;
	}
}
