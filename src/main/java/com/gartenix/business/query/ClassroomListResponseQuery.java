/*
 * Paged answer whose own field, classrooms, lists Classroom models alongside what
 * ListResponseQuery supplies.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Classroom;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class ClassroomListResponseQuery extends ListResponseQuery {

	private List<Classroom> classrooms;

	public List<Classroom> getClassrooms() {
		return classrooms;
	}

	public void setClassrooms(List<Classroom> classrooms) {
		this.classrooms = classrooms;
	}
}
