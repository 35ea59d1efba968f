package com.gartenix.stubserver;

/**
 * Messages: LatesMessagetList, MessageList, MessageDetails, MessageSubmit.
 */
public class MessageHandlers {
	private final SchoolServer server;

	public MessageHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
	}
}
