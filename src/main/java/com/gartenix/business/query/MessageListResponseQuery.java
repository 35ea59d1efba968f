/*
 * Paged answer whose messages list holds Message models, the same type that MessageRequestQuery
 * and MessageResponseQuery carry singly.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Message;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class MessageListResponseQuery extends ListResponseQuery {

	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
