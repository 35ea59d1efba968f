/*
 * Response query carrying one code string next to the inherited status and description fields.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ResponseQuery;

public class SmsCodeResponseQuery extends ResponseQuery {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
