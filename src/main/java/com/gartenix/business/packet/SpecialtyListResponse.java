/*
 * List response that narrows getQuery so it returns a SpecialtyListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SpecialtyListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class SpecialtyListResponse extends ListResponse {

	/**
	 * Tagged with JSON name q; it stays null on a new instance until setQuery runs.
	 */
	@JSONField(name = "q")
	private SpecialtyListResponseQuery query;

	@Override
	public SpecialtyListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(SpecialtyListResponseQuery query) {
		this.query = query;
	}
}
