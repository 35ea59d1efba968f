/*
 * Response query that returns a single school domain name string, which is null until
 * setSchoolDomainName is called.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ResponseQuery;

public class SchoolDomainNameResponseQuery extends ResponseQuery {
	private String schoolDomainName;

	public String getSchoolDomainName() {
		return schoolDomainName;
	}

	public void setSchoolDomainName(String schoolDomainName) {
		this.schoolDomainName = schoolDomainName;
	}
}
