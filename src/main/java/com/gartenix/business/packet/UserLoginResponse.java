/*
 * Login response that declares no members of its own and relies entirely on Response.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

public class UserLoginResponse extends Response {

}
