/*
 * Request query carrying an int type code and a free-text reason on top of RequestQuery; it
 * extends RequestQuery, not EntityRequestQuery.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.RequestQuery;

public class LeaveExaminedApprovedQuery extends RequestQuery {

	private int type;
	private String reason;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
