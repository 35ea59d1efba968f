/*
 * Entity request that sends one full Message; MessageResponseQuery returns the same model type.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Message;
import com.gartenix.openapi.model.EntityRequestQuery;

public class MessageRequestQuery extends EntityRequestQuery {

	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
