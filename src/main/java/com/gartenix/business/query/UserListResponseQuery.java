/*
 * List response query whose users field holds the returned User entities, beside the inherited
 * total over all pages.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.User;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class UserListResponseQuery extends ListResponseQuery {

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
