/*
 * Empty subclass of Request that adds no fields or behaviour.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Request;

public class SickLeaveSubmitRequest extends Request {

}
