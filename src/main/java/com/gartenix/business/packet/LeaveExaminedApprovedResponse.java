/*
 * Empty subclass of Response that adds no fields or behaviour.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

public class LeaveExaminedApprovedResponse extends Response {

}
