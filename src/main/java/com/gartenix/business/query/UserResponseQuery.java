/*
 * Response query that carries one User, which stays null until setUser is called.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.User;
import com.gartenix.openapi.model.ResponseQuery;

public class UserResponseQuery extends ResponseQuery {

	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
