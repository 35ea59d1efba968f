/*
 * List response that narrows getQuery so it returns a SubjectListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SubjectListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

/**
 * @Title: SubjectListResponse.java
 */
public class SubjectListResponse extends ListResponse {
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs, so callers reading it must
	 * handle null.
	 */
	@JSONField(name = "q")
	private SubjectListResponseQuery query;

	@Override
	public SubjectListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(SubjectListResponseQuery query) {
		this.query = query;
	}
}
