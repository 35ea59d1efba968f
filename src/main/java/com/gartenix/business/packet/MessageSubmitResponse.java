package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

/**
 * Answer to MessageSubmitRequest; only the status inherited from Response is read.
 */
public class MessageSubmitResponse extends Response {

}
