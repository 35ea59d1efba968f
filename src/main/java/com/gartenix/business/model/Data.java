/*
 * Carries a week number, a week index, a type and a list of lesson indexes as separate fields that
 * are set and read on their own. Nothing links week to weekIndex or checks what the list contains.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Data extends BaseModel {
	private int week;//周
	private List<Integer> classIndexs;
	private int weekIndex;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWeekIndex() {
		return weekIndex;
	}

	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public List<Integer> getClassIndexs() {
		return classIndexs;
	}

	public void setClassIndexs(List<Integer> classIndexs) {
		this.classIndexs = classIndexs;
	}

}
