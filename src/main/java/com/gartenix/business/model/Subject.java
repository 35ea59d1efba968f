/*
 * Holds a subject's attendance rate as a String, unlike the float rates in the other models, and
 * links full User objects for the monitor and the attendance officer, where Class keeps those two
 * people only as name strings.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Subject extends BaseModel {
	private String attendance;// 出勤率
	private User monitor;// 班长信息
	private User attendanceOfficer;// 考勤干事信息

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public User getAttendanceOfficer() {
		return attendanceOfficer;
	}

	public void setAttendanceOfficer(User attendanceOfficer) {
		this.attendanceOfficer = attendanceOfficer;
	}

	public User getMonitor() {
		return monitor;
	}

	public void setMonitor(User monitor) {
		this.monitor = monitor;
	}

}
