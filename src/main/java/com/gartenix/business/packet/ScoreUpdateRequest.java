/*
 * Request that carries a ScoreUpdateRequestQuery, which the overridden getQuery returns with a
 * narrowed type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ScoreUpdateRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class ScoreUpdateRequest extends Request {
	
	/**
	 * Created eagerly, so getQuery is non-null unless setQuery is given null.
	 */
	@JSONField(name = "q")
	private ScoreUpdateRequestQuery query = new ScoreUpdateRequestQuery();

	@Override
	public ScoreUpdateRequestQuery getQuery() {
		return query;
	}

	public void setQuery(ScoreUpdateRequestQuery query) {
		this.query = query;
	}
}
