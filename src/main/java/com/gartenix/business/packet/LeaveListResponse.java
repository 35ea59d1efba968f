/*
 * List response that narrows getQuery so it returns a LeaveListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.LeaveListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class LeaveListResponse extends ListResponse {
	
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private LeaveListResponseQuery query;

	@Override
	public LeaveListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(LeaveListResponseQuery query) {
		this.query = query;
	}
}
