/*
 * Entity request that carries a whole Leave model, so a caller sends the complete record rather
 * than single fields.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Leave;
import com.gartenix.openapi.model.EntityRequestQuery;

public class LeaveRequestQuery extends EntityRequestQuery {

	private Leave leave;

	public Leave getLeave() {
		return leave;
	}

	public void setLeave(Leave leave) {
		this.leave = leave;
	}
}
