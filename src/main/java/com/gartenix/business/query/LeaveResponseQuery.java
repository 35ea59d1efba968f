/*
 * Non-paged answer holding one Leave model, the same type that LeaveRequestQuery sends.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Leave;
import com.gartenix.openapi.model.ResponseQuery;

public class LeaveResponseQuery extends ResponseQuery {

	private Leave leave;

	public Leave getLeave() {
		return leave;
	}

	public void setLeave(Leave leave) {
		this.leave = leave;
	}
}
