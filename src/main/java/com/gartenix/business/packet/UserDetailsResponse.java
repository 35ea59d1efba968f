/*
 * Response whose q part is a UserResponseQuery; the field starts as a new instance, so getQuery
 * returns an object before any data is set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class UserDetailsResponse extends Response {

	@JSONField(name = "q")
	private UserResponseQuery query = new UserResponseQuery();

	@Override
	public UserResponseQuery getQuery() {
		return query;
	}

	public void setQuery(UserResponseQuery query) {
		this.query = query;
	}
}
