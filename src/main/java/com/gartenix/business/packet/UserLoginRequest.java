/*
 * Login request whose parameters travel in a UserLoginRequestQuery, which getQuery returns with
 * the narrower type allowed by its override.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.UserLoginRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class UserLoginRequest extends Request {

	/**
	 * Starts as a fresh query, so it is non-null unless setQuery is passed null.
	 */
	@JSONField(name="q")
	private UserLoginRequestQuery query = new UserLoginRequestQuery();
	@Override
	public UserLoginRequestQuery getQuery() {
		return query;
	}
	public void setQuery(UserLoginRequestQuery query) {
		this.query = query;
	}
	
	
	
}
