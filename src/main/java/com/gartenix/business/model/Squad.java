/*
 * Holds attendance figures for one squad: a rate, total and actual student counts, a
 * full-attendance count, two status codes and a SectionDetail list, each stored and returned as
 * set. It shares these fields, with the same names, types and code comments, with Section, but it
 * has no names, no section code and no squad or teacher counts.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Squad extends BaseModel {

	private float attendance;
	private int totalStudent;
	private int realStudent;
	private int normalAttend;//全勤人数
	/**
	 * Left unset, isTeacherChecked and isCheckBySystem are both 0, so a new object reads as being
	 * in teacher entry and as not deducted.
	 */
	private int isTeacherChecked;// 0教师录入状态 1正常 2缺勤 3带班
	private int isCheckBySystem;//0 不扣分 1扣分
	/**
	 * getDetails hands back this same list object, which is null until setDetails runs.
	 */
	private List<SectionDetail> details;

	public int getIsTeacherChecked() {
		return isTeacherChecked;
	}

	public void setIsTeacherChecked(int isTeacherChecked) {
		this.isTeacherChecked = isTeacherChecked;
	}

	public int getIsCheckBySystem() {
		return isCheckBySystem;
	}

	public void setIsCheckBySystem(int isCheckBySystem) {
		this.isCheckBySystem = isCheckBySystem;
	}

	public int getNormalAttend() {
		return normalAttend;
	}

	public void setNormalAttend(int normalAttend) {
		this.normalAttend = normalAttend;
	}

	public List<SectionDetail> getDetails() {
		return details;
	}

	public void setDetails(List<SectionDetail> details) {
		this.details = details;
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

}
