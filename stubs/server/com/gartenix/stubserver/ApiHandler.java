package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One namespace of POST /api. Returns the business members of the answer's q (status, desc and
 * timestamp are added by the server), or null when there are none; throws ApiException for an
 * error status.
 */
public interface ApiHandler {
	JSONObject handle(ApiCall call) throws ApiException, JSONException;
}
