/*
 * Final image upload response that declares no members beyond those of Response.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

public final class UserUploadImageResponse extends Response {

	
	
}
