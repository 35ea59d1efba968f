/*
 * Logout request that declares no members and sends only what Request defines.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Request;

public class UserLogoutRequest extends Request {

}
