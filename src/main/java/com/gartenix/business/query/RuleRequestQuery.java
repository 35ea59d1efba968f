/*
 * Entity request query that carries four penalty amounts, for late arrival, leaving early, leave
 * and absence, each stored as a float with a plain getter and setter.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.EntityRequestQuery;

public class RuleRequestQuery extends EntityRequestQuery {
	
	/**迟到：罚款金额*/
	private float latePenalty;
	
	/**早退：罚款金额*/
	private float leaveEarlyPenalty;
	
	/**请假：罚款金额*/
	private float leavePenalty;
	
	/**旷课：罚款金额*/
	private float absenteeismPenalty;

	/**
	 * The amounts are floats, so a decimal such as 0.1 is held only approximately; all four
	 * default to 0.0 when never set.
	 */
	public float getLatePenalty() {
		return latePenalty;
	}

	public void setLatePenalty(float latePenalty) {
		this.latePenalty = latePenalty;
	}

	public float getLeaveEarlyPenalty() {
		return leaveEarlyPenalty;
	}

	public void setLeaveEarlyPenalty(float leaveEarlyPenalty) {
		this.leaveEarlyPenalty = leaveEarlyPenalty;
	}

	public float getLeavePenalty() {
		return leavePenalty;
	}

	public void setLeavePenalty(float leavePenalty) {
		this.leavePenalty = leavePenalty;
	}

	public float getAbsenteeismPenalty() {
		return absenteeismPenalty;
	}

	public void setAbsenteeismPenalty(float absenteeismPenalty) {
		this.absenteeismPenalty = absenteeismPenalty;
	}
	
	
}
