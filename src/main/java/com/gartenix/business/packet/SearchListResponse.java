/*
 * List response that narrows getQuery so it returns an ItemListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ItemListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class SearchListResponse extends ListResponse {
	
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private ItemListResponseQuery query;

	@Override
	public ItemListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(ItemListResponseQuery query) {
		this.query = query;
	}
}
