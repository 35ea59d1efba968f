/*
 * Holds one row of attendance data: squad and subject names, student, squad and teacher counts, an
 * attendance rate, a full-attendance count, three status codes and a list of SectionDetail
 * entries. The fields are independent, and nothing here computes attendance from realStudent and
 * totalStudent or fills details. Squad declares the same attendance, student-count, status-code
 * and detail-list fields with matching names and types, but it has no section code.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Section extends BaseModel {

	private String squadName;
	private String subjectName;
	private int totalStudent;
	private int realStudent;
	private int totalSquad;
	private int totalTeacher;
	private float attendance;
	private int normalAttend;//此处是全勤人数
	/**
	 * section is an int here, with 0 meaning normal, while Class.section is a String with its own
	 * code list, so codes must be mapped when moving between the two.
	 */
	private int section;//0正常 1节假日 2假期 3毕业季
	/**
	 * isCheckBySystem defaults to 0, so an object that is never set reads as no deduction.
	 */
	private int isCheckBySystem;//0 不扣分 1扣分
	/**
	 * isTeacherChecked defaults to 0, which in its own code list is the teacher-entry state, so an
	 * unset object reads as that state and not as normal.
	 */
	private int isTeacherChecked;//0教师录入状态 1正常 2缺勤 3带班
	/**
	 * getDetails returns the stored list itself, and the field is null until setDetails is called.
	 */
	private List<SectionDetail> details;
	
	public List<SectionDetail> getDetails() {
		return details;
	}

	public void setDetails(List<SectionDetail> details) {
		this.details = details;
	}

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

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}

	public String getSquadName() {
		return squadName;
	}

	public void setSquadName(String squadName) {
		this.squadName = squadName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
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

	public int getTotalSquad() {
		return totalSquad;
	}

	public void setTotalSquad(int totalSquad) {
		this.totalSquad = totalSquad;
	}

	public int getTotalTeacher() {
		return totalTeacher;
	}

	public void setTotalTeacher(int totalTeacher) {
		this.totalTeacher = totalTeacher;
	}

}
