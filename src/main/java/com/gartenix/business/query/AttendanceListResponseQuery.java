/*
 * Paged attendance answer whose rows are Curriculum models, the same element type that
 * CurriculumListResponseQuery carries.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Curriculum;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class AttendanceListResponseQuery extends ListResponseQuery {

	private List<Curriculum> curriculums;

	public List<Curriculum> getCurriculums() {
		return curriculums;
	}

	public void setCurriculums(List<Curriculum> curriculums) {
		this.curriculums = curriculums;
	}
}
