/*
 * Empty subclass of SubmitRequest that adds no fields or behaviour.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.SubmitRequest;

public class FeedbackSubmitRequest extends SubmitRequest {

}
