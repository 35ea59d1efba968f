/*
 * List response query whose students field holds the returned Student entities, beside the
 * inherited total over all pages.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Student;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class StudentListResponseQuery extends ListResponseQuery {

	private List<Student> students;

	public List<Student> getStudents() {
		return students;
	}

	public void setStudents(List<Student> students) {
		this.students = students;
	}
}
