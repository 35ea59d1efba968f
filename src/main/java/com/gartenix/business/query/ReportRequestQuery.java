/*
 * Report request query that names one curriculum by an int id, which stays 0 if never set.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.EntityRequestQuery;

public class ReportRequestQuery extends EntityRequestQuery{
	
	private int curriculumId;

	public int getCurriculumId() {
		return curriculumId;
	}

	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}
}
