/*
 * Asks for attendance details narrowed by three long ids, classId, curriculumId and teacherId, on
 * top of the EntityRequestQuery fields; nothing here requires all three to be set.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.EntityRequestQuery;

public class AttendanceDetailsRequestQuery extends EntityRequestQuery {

	private long classId;
	private long curriculumId;
	private long teacherId;

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getCurriculumId() {
		return curriculumId;
	}

	public void setCurriculumId(long curriculumId) {
		this.curriculumId = curriculumId;
	}

	public long getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}
}
