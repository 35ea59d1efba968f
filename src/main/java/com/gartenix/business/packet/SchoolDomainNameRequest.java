/*
 * Request that carries a Submit2RequestQuery, which the overridden getQuery returns with a
 * narrowed type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class SchoolDomainNameRequest extends Request {
	
	/**
	 * Created eagerly, so getQuery is non-null unless setQuery is given null.
	 */
	@JSONField(name = "q")
	private Submit2RequestQuery query = new Submit2RequestQuery();

	@Override
	public Submit2RequestQuery getQuery() {
		return query;
	}

	public void setQuery(Submit2RequestQuery query) {
		this.query = query;
	}	
}
