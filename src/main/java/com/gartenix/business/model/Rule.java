/*
 * Holds an attendance scoring rule: a starting score and four penalty amounts for late arrival,
 * leaving early, leave and absence. All are floats, stored and returned as set.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Rule extends BaseModel {
	/**
	 * No method here combines these fields or subtracts penalties. Nothing checks that penalties
	 * are non-negative or that they stay below originalScore.
	 */
	private float originalScore;//原始分数
	private float latePenalty;//迟到罚分
	private float leaveEarlyPenalty;//早退罚分
	private float leavePenalty;//请假罚分
	private float absenteeismPenalty;//旷课罚分

	public float getOriginalScore() {
		return originalScore;
	}

	public void setOriginalScore(float originalScore) {
		this.originalScore = originalScore;
	}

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
