/*
 * Collects the filters a list request can send: a free-text search key, int selectors, time
 * strings, a class-index range, and long ids for users, classes, squads, subjects, curriculums,
 * teachers, instructors, departments, faculties and campuses. Callers set only the fields they
 * need and leave the rest untouched.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

/**
 * Filter of a list request (Table.where, Submit2RequestQuery.where). Numbers that are never set
 * stay -1 (BaseModel), which the server reads as "not given".
 */
public class Where extends BaseModel {

	/**
	 * The free-text search string is kept separate from the typed filters below.
	 */
	private String searchKey;
	private int type;
	private int status;
	/**
	 * queryType sits beside type and status as a third independent int selector, and nothing here
	 * ties them together.
	 */
	private int queryType;
	private int code;
	/**
	 * time and startTime are plain strings, and this class neither parses nor validates them.
	 */
	private String time;
	private int timeType;
	private String startTime;
	/**
	 * section is an int selector separate from the class-index range below.
	 */
	private int section;
	/**
	 * startClassIndex and endClassIndex bound a range of class indexes, but no check here keeps
	 * start at or below end: start 5 with end 3 is stored as is.
	 */
	private int startClassIndex;
	private int endClassIndex;
	/**
	 * Every id filter is a long, unlike the int selectors above, matching long ids such as
	 * ScheduleState.classId.
	 */
	private long userId;
	private long classId;
	private long squadId;
	private long subjectId;
	private long curriculumId;
	private long teacherId;
	private long instructorId;
	private long departmentId;
	private long facultyId;
	private long campusId;

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getQueryType() {
		return queryType;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getStartClassIndex() {
		return startClassIndex;
	}

	public void setStartClassIndex(int startClassIndex) {
		this.startClassIndex = startClassIndex;
	}

	public int getEndClassIndex() {
		return endClassIndex;
	}

	public void setEndClassIndex(int endClassIndex) {
		this.endClassIndex = endClassIndex;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getSquadId() {
		return squadId;
	}

	public void setSquadId(long squadId) {
		this.squadId = squadId;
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

	public long getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}

	public long getInstructorId() {
		return instructorId;
	}

	public void setInstructorId(long instructorId) {
		this.instructorId = instructorId;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}

	public long getFacultyId() {
		return facultyId;
	}

	public void setFacultyId(long facultyId) {
		this.facultyId = facultyId;
	}

	public long getCampusId() {
		return campusId;
	}

	public void setCampusId(long campusId) {
		this.campusId = campusId;
	}
}
