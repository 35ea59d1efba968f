/*
 * Ad list response carrying an AdListResponseQuery under JSON name q; the query starts as a new
 * instance, so getQuery is non-null until setQuery passes null.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AdListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public final class AdListResponse extends ListResponse {

	@JSONField(name = "q")
	AdListResponseQuery query = new AdListResponseQuery();

	@Override
	public AdListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(AdListResponseQuery query) {
		this.query = query;
	}
}
