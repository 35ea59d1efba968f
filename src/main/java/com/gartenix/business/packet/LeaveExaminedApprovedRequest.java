/*
 * Request that carries a LeaveExaminedApprovedQuery, which the overridden getQuery returns with a
 * narrowed type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.LeaveExaminedApprovedQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class LeaveExaminedApprovedRequest extends Request {

	/**
	 * Created eagerly, so callers can fill it through getQuery without calling setQuery first.
	 */
	@JSONField(name = "q")
	private LeaveExaminedApprovedQuery query = new LeaveExaminedApprovedQuery();

	@Override
	public LeaveExaminedApprovedQuery getQuery() {
		return query;
	}

	public void setQuery(LeaveExaminedApprovedQuery query) {
		this.query = query;
	}
}
