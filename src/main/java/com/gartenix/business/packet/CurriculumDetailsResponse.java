/*
 * Curriculum details response whose CurriculumResponseQuery payload, under JSON name q, is null
 * until setQuery assigns it.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.CurriculumResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class CurriculumDetailsResponse extends Response {
	@JSONField(name = "q")
	private CurriculumResponseQuery query;

	public CurriculumResponseQuery getQuery() {
		return query;
	}

	public void setQuery(CurriculumResponseQuery query) {
		this.query = query;
	}
}
