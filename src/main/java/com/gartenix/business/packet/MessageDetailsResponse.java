/*
 * Response whose q part is a MessageResponseQuery holding one Message.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.MessageResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class MessageDetailsResponse extends Response {

	@JSONField(name = "q")
	private MessageResponseQuery query = new MessageResponseQuery();

	/**
	 * The override narrows the return type, so callers get MessageResponseQuery without a cast.
	 */
	@Override
	public MessageResponseQuery getQuery() {
		return query;
	}

	public void setQuery(MessageResponseQuery query) {
		this.query = query;
	}
}
