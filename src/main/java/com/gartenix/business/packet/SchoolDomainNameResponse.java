/*
 * Response that narrows getQuery so it returns a SchoolDomainNameResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SchoolDomainNameResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class SchoolDomainNameResponse extends Response {
	
	/**
	 * Tagged with JSON name q; it stays null on a new instance until setQuery runs.
	 */
	@JSONField(name = "q")
	private SchoolDomainNameResponseQuery query;

	@Override
	public SchoolDomainNameResponseQuery getQuery() {
		return query;
	}

	public void setQuery(SchoolDomainNameResponseQuery query) {
		this.query = query;
	}	
}
