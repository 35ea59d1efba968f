/*
 * Holds one day's time string, its ClassIndex list, a class count and a list of Class entries,
 * each stored as given.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Day extends BaseModel {

	private String dayTime;
	private List<ClassIndex> classIndexs;
	/**
	 * This count is stored separately from classIndexs: a Day given three ClassIndex entries still
	 * returns 0 here until setTodayClassNum is called.
	 */
	private int todayClassNum;
	private List<Class> classes;

	public String getDayTime() {
		return dayTime;
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	public List<ClassIndex> getClassIndexs() {
		return classIndexs;
	}

	public void setClassIndexs(List<ClassIndex> classIndexs) {
		this.classIndexs = classIndexs;
	}

	public int getTodayClassNum() {
		return todayClassNum;
	}

	public void setTodayClassNum(int todayClassNum) {
		this.todayClassNum = todayClassNum;
	}

	public List<Class> getClasses() {
		return classes;
	}

	public void setClasses(List<Class> classes) {
		this.classes = classes;
	}
}
