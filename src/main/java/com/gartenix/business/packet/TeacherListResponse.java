/*
 * Final list response that narrows getQuery so it returns a TeacherListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.TeacherListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public final class TeacherListResponse extends ListResponse {
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private TeacherListResponseQuery query;

	@Override
	public TeacherListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(TeacherListResponseQuery query) {
		this.query = query;
	}
}
