/*
 * List request that carries a ListRequestQuery2 and calls setTable(null) on it during
 * construction.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ListRequestQuery2;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

public class SpecialtyListRequest extends ListRequest {
	@JSONField(name = "q")
	private ListRequestQuery2 query = new ListRequestQuery2();
	
	@Override
	public ListRequestQuery2 getQuery() {
		return query;
	}
	
	public void setQuery(ListRequestQuery2 query) {
		this.query = query;
	}
	/**
	 * Field initializers run before this body, so query is non-null here; a later setQuery
	 * replaces it and skips this setTable call.
	 */
	public SpecialtyListRequest() {
		query.setTable(null);
	}
}
