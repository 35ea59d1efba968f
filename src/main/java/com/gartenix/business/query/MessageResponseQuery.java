/*
 * Non-paged answer holding a single Message; MessageDetailsResponse carries it as q and starts
 * with a new instance.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Message;
import com.gartenix.openapi.model.ResponseQuery;

public class MessageResponseQuery extends ResponseQuery {

	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
