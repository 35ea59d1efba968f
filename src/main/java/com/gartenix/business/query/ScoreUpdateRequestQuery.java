/*
 * Request query for a score change: an int score plus the ids of a user and a curriculum, next to
 * the inherited namespace, action and id; ids left unset stay at 0.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.RequestQuery;

public class ScoreUpdateRequestQuery extends RequestQuery {

	private int score;
	private long userId;
	private long curriculumId;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCurriculumId() {
		return curriculumId;
	}

	public void setCurriculumId(long curriculumId) {
		this.curriculumId = curriculumId;
	}
}
