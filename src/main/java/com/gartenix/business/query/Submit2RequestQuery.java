/*
 * Request query that gathers school, account, class, subject, curriculum and user values plus a
 * Where filter, beside the namespace, action and id inherited from RequestQuery. The fields are
 * plain values with a getter and a setter each, and nothing here checks or combines them, so the
 * server operation picked by the namespace decides which ones it reads.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Where;
import com.gartenix.openapi.model.RequestQuery;

public class Submit2RequestQuery extends RequestQuery {

	private String schoolCode;
	/**
	 * The numeric fields are primitives and default to 0 when never set, so an id of 0 cannot be
	 * told apart from an absent one.
	 */
	private long schoolId;
	private int type;
	private String mobile;
	private String password;
	private String number;
	private long classId;
	private long subjectId;
	private long curriculumId;
	private long userId;
	private int open;
	/**
	 * Unlike Table.getWhere, getWhere here returns null until setWhere is called, so a caller must
	 * create the filter itself.
	 */
	private Where where;

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}

	public long getCurriculumId() {
		return curriculumId;
	}

	public void setCurriculumId(long curriculumId) {
		this.curriculumId = curriculumId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public Where getWhere() {
		return where;
	}

	public void setWhere(Where where) {
		this.where = where;
	}
}
