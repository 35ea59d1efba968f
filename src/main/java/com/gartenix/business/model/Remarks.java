/*
 * Holds a user name and a refusal-reasons text as two plain strings; nothing here checks or links
 * them.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Remarks extends BaseModel {

	private String userName;
	private String refusalReasons;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRefusalReasons() {
		return refusalReasons;
	}

	public void setRefusalReasons(String refusalReasons) {
		this.refusalReasons = refusalReasons;
	}
}
