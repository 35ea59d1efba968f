/*
 * Paged answer listing Faculty models under facultys, the property name that the getter and setter
 * use as written.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Faculty;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class FacultyListResponseQuery extends ListResponseQuery {

	private List<Faculty> facultys;

	public List<Faculty> getFacultys() {
		return facultys;
	}

	public void setFacultys(List<Faculty> facultys) {
		this.facultys = facultys;
	}
}
