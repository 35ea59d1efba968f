/*
 * List response that narrows getQuery so it returns a SchoolListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SchoolListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class SchoolListResponse extends ListResponse {

	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private SchoolListResponseQuery query;

	@Override
	public SchoolListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(SchoolListResponseQuery query) {
		this.query = query;
	}

}
