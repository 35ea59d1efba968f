package com.gartenix.business.packet;

import com.gartenix.openapi.packet.ListRequest;

/**
 * Namespace "MessageList": a paged message list (callers set the action and table). The latest
 * messages of the home page go through LatesMessagetListRequest instead.
 */
public class MessageListRequest extends ListRequest {

}
