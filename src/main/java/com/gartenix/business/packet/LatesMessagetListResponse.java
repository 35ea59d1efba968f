/*
 * List response that narrows getQuery so it returns a MessageListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.MessageListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class LatesMessagetListResponse extends ListResponse {

	/**
	 * Tagged with JSON name q; it stays null on a new instance until setQuery runs.
	 */
	@JSONField(name = "q")
	private MessageListResponseQuery query;

	@Override
	public MessageListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(MessageListResponseQuery query) {
		this.query = query;
	}

}
