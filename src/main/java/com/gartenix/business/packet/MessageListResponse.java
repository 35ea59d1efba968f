package com.gartenix.business.packet;

/**
 * Answer to MessageListRequest. Its q is the same MessageListResponseQuery that
 * LatesMessagetListResponse carries, so it takes that field from there.
 */
public class MessageListResponse extends LatesMessagetListResponse {

}
