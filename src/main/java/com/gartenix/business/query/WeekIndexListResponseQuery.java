/*
 * List response query that returns a list of WeekIndex objects together with an int submit result.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.WeekIndex;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class WeekIndexListResponseQuery extends ListResponseQuery {
	/**
	 * Null until setWeekIndexs runs, while isSubmit defaults to 0.
	 */
	private List<WeekIndex> weekIndexs;
	/** 提交结果 */
	private int isSubmit;

	public List<WeekIndex> getWeekIndexs() {
		return weekIndexs;
	}

	public void setWeekIndexs(List<WeekIndex> weekIndexs) {
		this.weekIndexs = weekIndexs;
	}

	public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	

}
