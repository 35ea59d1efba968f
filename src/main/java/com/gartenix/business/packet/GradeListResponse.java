/*
 * List response that narrows getQuery so it returns a GradeListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.GradeListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class GradeListResponse extends ListResponse {
	
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private GradeListResponseQuery query;

	@Override
	public GradeListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(GradeListResponseQuery query) {
		this.query = query;
	}
	
}
