/*
 * Request packet whose "q" is a SubmitRequestQuery with a text content; Request.getNamespace turns
 * SubmitRequest into "Submit".
 */
package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.SubmitRequestQuery;

public class SubmitRequest extends Request {

	@JSONField(name = "q")
	protected SubmitRequestQuery query = new SubmitRequestQuery();

	@Override
	public SubmitRequestQuery getQuery() {
		return query;
	}

	public void setQuery(SubmitRequestQuery query) {
		this.query = query;
	}
}
