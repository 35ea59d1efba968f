/*
 * Ad list request whose query, under JSON name q, is created eagerly and then has its table
 * cleared.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AdListRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

public class AdListRequest extends ListRequest {

	@JSONField(name = "q")
	protected AdListRequestQuery query = new AdListRequestQuery();

	@Override
	public AdListRequestQuery getQuery() {
		return query;
	}

	public void setQuery(AdListRequestQuery query) {
		this.query = query;
	}

	public AdListRequest() {
		// The field initializer has already run, so query is non-null here.
		query.setTable(null);
	}
}
