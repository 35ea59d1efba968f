/*
 * List request that carries an AdListRequestQuery, which the overridden getQuery returns with a
 * narrowed type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AdListRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

public class TaskListRequest extends ListRequest {
	/**
	 * Protected and created eagerly, so getQuery starts non-null.
	 */
	@JSONField(name = "q")
	protected AdListRequestQuery query = new AdListRequestQuery();

	@Override
	public AdListRequestQuery getQuery() {
		return query;
	}

	public void setQuery(AdListRequestQuery query) {
		this.query = query;
	}
}
