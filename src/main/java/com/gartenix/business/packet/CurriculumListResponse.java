/*
 * Curriculum list response holding a CurriculumListResponseQuery under JSON name q; the query is
 * null until set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.CurriculumListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class CurriculumListResponse extends ListResponse {
	@JSONField(name = "q")
	private CurriculumListResponseQuery query;

	public CurriculumListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(CurriculumListResponseQuery query) {
		this.query = query;
	}
}
