/*
 * Extends ListRequestQuery with eleven plain fields that a list request can carry: five int values
 * for type, time type, week, day and lesson number, and six long ids for subject, class, grade,
 * faculty, school and college. Nothing links the fields to one another, so the setters can be
 * called in any order, and any field that is never set stays 0.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ListRequestQuery;

public class ListRequestQuery2 extends ListRequestQuery {

    /**类型*/
	private int type ;
    /**时间类型*/
	private int timeType;
	/**第几周*/
	private int week ;
	/**第几天*/
	private int weekIndex;
	/**第几节课*/
	private int classIndex;
	/**学科主键*/
	private long subjectId;
	/**班级主键*/
	private long classId;
	/**年级主键*/
	private long gradeId;
	/**院系主键*/
	private long facultyId;
	/**学校主键*/
	private long schoolId;

	/**学院主键*/
	private long collegeId;

	
	public int getTimeType() {
		return timeType;
	}
	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}
	/**
	 * Returns a long id here, whereas HeartbeatRequestQuery keeps classId as an int, so a value
	 * passed between the two needs a conversion.
	 */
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
	public int getClassIndex() {
		return classIndex;
	}
	public void setClassIndex(int classIndex) {
		this.classIndex = classIndex;
	}
	public int getWeekIndex() {
		return weekIndex;
	}
	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public long getGradeId() {
		return gradeId;
	}
	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}
	public long getFacultyId() {
		return facultyId;
	}
	public void setFacultyId(long facultyId) {
		this.facultyId = facultyId;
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
	/**
	 * collegeId sits beside facultyId and schoolId, and no check ties them together.
	 */
	public long getCollegeId() {
		return collegeId;
	}
	public void setCollegeId(long collegeId) {
		this.collegeId = collegeId;
	}
	
}
