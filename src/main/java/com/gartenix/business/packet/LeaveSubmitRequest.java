/*
 * Entity request that carries a LeaveRequestQuery, which the overridden getQuery returns.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.LeaveRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.EntityRequest;

public class LeaveSubmitRequest extends EntityRequest {

	/**
	 * Created eagerly, so getQuery is non-null unless setQuery is given null.
	 */
	@JSONField(name = "q")
	private LeaveRequestQuery query = new LeaveRequestQuery();

	@Override
	public LeaveRequestQuery getQuery() {
		return query;
	}

	public void setQuery(LeaveRequestQuery query) {
		this.query = query;
	}

}
