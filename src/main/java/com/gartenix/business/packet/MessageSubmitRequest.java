/*
 * Entity request that carries a MessageRequestQuery, which the overridden getQuery returns.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.MessageRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.EntityRequest;

public class MessageSubmitRequest extends EntityRequest {
	
	/**
	 * Created eagerly, so callers can fill it through getQuery without calling setQuery first.
	 */
	@JSONField(name = "q")
	private MessageRequestQuery query = new MessageRequestQuery();

	@Override
	public MessageRequestQuery getQuery() {
		return query;
	}

	public void setQuery(MessageRequestQuery query) {
		this.query = query;
	}
}
