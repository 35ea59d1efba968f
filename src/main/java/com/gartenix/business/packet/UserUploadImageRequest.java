/*
 * Final image upload request that declares no members beyond those of Request.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Request;

public final class UserUploadImageRequest extends Request {

	
	
}
