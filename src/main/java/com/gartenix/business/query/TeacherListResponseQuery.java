/*
 * List response query whose teachers field holds the returned Teacher entities, beside the
 * inherited total over all pages.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Teacher;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class TeacherListResponseQuery extends ListResponseQuery {

	private List<Teacher> teachers;

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}
}
