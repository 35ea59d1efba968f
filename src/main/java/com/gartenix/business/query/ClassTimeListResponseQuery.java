/*
 * Paged answer whose one own field, classTimes, lists ClassTime models beside the inherited paging
 * data.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.ClassTime;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class ClassTimeListResponseQuery extends ListResponseQuery {

	private List<ClassTime> classTimes;

	public List<ClassTime> getClassTimes() {
		return classTimes;
	}

	public void setClassTimes(List<ClassTime> classTimes) {
		this.classTimes = classTimes;
	}
}
