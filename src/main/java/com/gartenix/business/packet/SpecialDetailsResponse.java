/*
 * Response that narrows getQuery so it returns a SpecialtyResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SpecialtyResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class SpecialDetailsResponse extends Response {

	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private SpecialtyResponseQuery query;

	@Override
	public SpecialtyResponseQuery getQuery() {
		return query;
	}

	public void setQuery(SpecialtyResponseQuery query) {
		this.query = query;
	}
}
