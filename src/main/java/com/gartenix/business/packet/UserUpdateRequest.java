/*
 * Update request whose parameters travel in a UserUpdateRequestQuery, returned by getQuery with
 * the narrower type its override allows.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.UserUpdateRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class UserUpdateRequest extends Request {

	/**
	 * Starts as a fresh query, so it is non-null unless setQuery is passed null.
	 */
	@JSONField(name="q")
	private UserUpdateRequestQuery query = new UserUpdateRequestQuery();
	@Override
	public UserUpdateRequestQuery getQuery() {
		return query;
	}
	public void setQuery(UserUpdateRequestQuery query) {
		this.query = query;
	}
	
	
	
}
