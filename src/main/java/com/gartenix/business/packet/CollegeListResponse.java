/*
 * College list response holding a CollegeListResponseQuery under JSON name q, which stays null
 * until setQuery assigns it.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.CollegeListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class CollegeListResponse extends ListResponse {

	@JSONField(name = "q")
	private CollegeListResponseQuery query;

	public CollegeListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(CollegeListResponseQuery query) {
		this.query = query;
	}
}
