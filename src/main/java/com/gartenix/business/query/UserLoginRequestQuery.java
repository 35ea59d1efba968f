/*
 * Request query carrying the code, name and password strings of a login, beside the inherited
 * namespace, action and id; each string starts null.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.RequestQuery;

public class UserLoginRequestQuery extends RequestQuery {

	private String code;
	private String name;
	private String password;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
