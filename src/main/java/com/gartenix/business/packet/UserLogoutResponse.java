/*
 * Logout response that declares no members and relies entirely on Response.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

public class UserLogoutResponse extends Response {

}
