/*
 * List response query that holds a list of business model Class objects.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class ClassListResponseQuery extends ListResponseQuery {

	/**
	 * The fully qualified name makes Class here the model type, not java.lang.Class.
	 */
	private List<com.gartenix.business.model.Class> classes;

	public List<com.gartenix.business.model.Class> getClasses() {
		return classes;
	}

	public void setClasses(List<com.gartenix.business.model.Class> classes) {
		this.classes = classes;
	}
}
