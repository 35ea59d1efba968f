/*
 * Request that carries a HeartbeatRequestQuery, which the overridden getQuery returns with a
 * narrowed type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.HeartbeatRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class HeartbeatRequest extends Request {
	 
	/**
	 * Created eagerly, so getQuery is non-null unless setQuery is given null.
	 */
	@JSONField(name = "q")
	private HeartbeatRequestQuery query = new HeartbeatRequestQuery();

	@Override
	public HeartbeatRequestQuery getQuery() {
		return query;
	}

	public void setQuery(HeartbeatRequestQuery query) {
		this.query = query;
	}
}
