/*
 * Schedule state with an int status, a long class id, and two strings for semester and monitor.
 * The semester is a String here, while Record keeps it as an int.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class ScheduleState extends BaseModel {

	private int status;
	private long classId;
	private String semester;
	private String monitor;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getSemester() {
		return semester;
	}

	public void setSemester(String semester) {
		this.semester = semester;
	}

	public String getMonitor() {
		return monitor;
	}

	public void setMonitor(String monitor) {
		this.monitor = monitor;
	}
}
