/*
 * Entity request query for updating a user, holding a User object plus an int smscodeId and a sign
 * string that are each set independently.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.User;
import com.gartenix.openapi.model.EntityRequestQuery;

public class UserUpdateRequestQuery extends EntityRequestQuery {
	/**
	 * smscodeId defaults to 0, while user and sign stay null until set.
	 */
	private int smscodeId;
	private String sign;
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getSmscodeId() {
		return smscodeId;
	}

	public void setSmscodeId(int smscodeId) {
		this.smscodeId = smscodeId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
