/*
 * List response that narrows getQuery so it returns a UserListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class LeaveApprovedListResponse extends ListResponse {
	
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private UserListResponseQuery query;

	@Override
	public UserListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(UserListResponseQuery query) {
		this.query = query;
	}
}
