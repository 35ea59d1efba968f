/*
 * Extends the entity request with three int values, week, weekIndex and classIndex; none is
 * range-checked here, so 0 or negative values are sent as given.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.model.EntityRequestQuery;

public class CurriculumDetailsRequestQuery extends EntityRequestQuery {

	private int week;
	private int weekIndex;
	private int classIndex;

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getWeekIndex() {
		return weekIndex;
	}

	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}

	public int getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(int classIndex) {
		this.classIndex = classIndex;
	}
}
