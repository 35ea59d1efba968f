/*
 * Holds a campus name and a list of ClassIndex entries; setClassIndexs keeps the caller's list
 * itself, so later edits to that list show through getClassIndexs.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Classroom extends BaseModel {

	private String campus;
	private List<ClassIndex> classIndexs;

	public String getCampus() {
		return campus;
	}

	public void setCampus(String campus) {
		this.campus = campus;
	}

	public List<ClassIndex> getClassIndexs() {
		return classIndexs;
	}

	public void setClassIndexs(List<ClassIndex> classIndexs) {
		this.classIndexs = classIndexs;
	}
}
