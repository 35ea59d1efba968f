/*
 * College list request whose ListRequestQuery2, under JSON name q, is created eagerly and has its
 * table cleared.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ListRequestQuery2;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

public class CollegeListRequest extends ListRequest {
	@JSONField(name = "q")
	private ListRequestQuery2 query = new ListRequestQuery2();

	public ListRequestQuery2 getQuery() {
		return query;
	}

	public void setQuery(ListRequestQuery2 query) {
		this.query = query;
	}

	public CollegeListRequest() {
		// This runs after the field initializer, so query is non-null here.
		query.setTable(null);
	}
}
