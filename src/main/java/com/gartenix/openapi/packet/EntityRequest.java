/*
 * Request packet whose "q" is an EntityRequestQuery; this field hides Request.query, and the
 * overridden getQuery is what AIIRequest sends.
 */
package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.EntityRequestQuery;

/**
 * Request that carries one entity in its query.
 */
public class EntityRequest extends Request {

	@JSONField(name = "q")
	protected EntityRequestQuery query = new EntityRequestQuery();

	@Override
	public EntityRequestQuery getQuery() {
		return query;
	}

	public void setQuery(EntityRequestQuery query) {
		this.query = query;
	}
}
