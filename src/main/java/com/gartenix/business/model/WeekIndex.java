/*
 * Wraps a list of Day models behind one getter and setter pair.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class WeekIndex extends BaseModel {

	private List<Day> days;

	public List<Day> getDays() {
		return days;
	}

	public void setDays(List<Day> days) {
		this.days = days;
	}
}
