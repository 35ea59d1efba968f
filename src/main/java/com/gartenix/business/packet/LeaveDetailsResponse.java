/*
 * Response that narrows getQuery so it returns a LeaveResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.LeaveResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class LeaveDetailsResponse extends Response {
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private LeaveResponseQuery query;

	@Override
	public LeaveResponseQuery getQuery() {
		return query;
	}

	public void setQuery(LeaveResponseQuery query) {
		this.query = query;
	}
}
