/*
 * Heartbeat request query that identifies a curriculum and a class by int ids.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.EntityRequestQuery;

public class HeartbeatRequestQuery extends EntityRequestQuery{
	
	/**
	 * Both ids default to 0 if the sender never sets them.
	 */
	private int curriculumId;
	
	private int classId;
	

	public int getCurriculumId() {
		return curriculumId;
	}


	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}


	public int getClassId() {
		return classId;
	}


	public void setClassId(int classId) {
		this.classId = classId;
	}
	
	
}
