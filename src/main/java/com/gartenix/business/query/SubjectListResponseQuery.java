/*
 * List response query whose subjects field holds the returned Subject entities, beside the
 * inherited total over all pages.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Subject;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class SubjectListResponseQuery extends ListResponseQuery {

	private List<Subject> subjects;

	public List<Subject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}
}
