/*
 * Holds a period's index, subject id and status, each stored as given with no range check, so a
 * field that is never set reads as 0.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class ClassIndex extends BaseModel {

	private int index;// 课节序号
	private long subjectId;
	private int status;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
