/*
 * Response packet whose "q" maps to a ListResponseQuery, so the answer exposes its status plus the
 * total across all pages.
 */
package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.ListResponseQuery;

public class ListResponse extends Response {

	@JSONField(name = "q")
	protected ListResponseQuery query = new ListResponseQuery();

	@Override
	public ListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(ListResponseQuery query) {
		this.query = query;
	}
}
