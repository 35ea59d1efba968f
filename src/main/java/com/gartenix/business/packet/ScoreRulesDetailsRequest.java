/*
 * Empty subclass of DetailsRequest that adds no fields or behaviour.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.DetailsRequest;

public class ScoreRulesDetailsRequest extends DetailsRequest {

}
