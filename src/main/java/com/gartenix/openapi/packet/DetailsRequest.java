package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.EntityRequestQuery;

/**
 * Request for the details of one entity, selected by the query's id.
 */
public class DetailsRequest extends Request {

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
