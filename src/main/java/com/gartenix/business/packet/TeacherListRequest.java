/*
 * List request that carries a ListRequestQuery2, which the overridden getQuery returns with a
 * narrowed type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ListRequestQuery2;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

/**
 * @Title: TeacherListRequest.java 
 */
public class TeacherListRequest extends ListRequest {
	/**
	 * Protected and created eagerly; unlike SpecialtyListRequest, its table value is left as
	 * constructed.
	 */
	@JSONField(name = "q")
	protected ListRequestQuery2 query = new ListRequestQuery2();

	@Override
	public ListRequestQuery2 getQuery() {
		return query;
	}

	public void setQuery(ListRequestQuery2 query) {
		this.query = query;
	}
}
