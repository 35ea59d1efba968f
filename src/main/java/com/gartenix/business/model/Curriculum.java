/*
 * Holds one course entry as a flat bundle of values: subject, classroom and teacher names with
 * their ids, an attendance officer, classes, schedule position, week range settings, a
 * hand-raising time, attendance statistics and class counts. Every accessor reads or writes only
 * its own field, so no value is derived from another and nothing is validated. Fields that are
 * never set read as 0 for numbers and as null for strings, lists and objects. A caller that
 * changes one half of a linked pair, such as a name and its id, must set the other half too.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Curriculum extends BaseModel {

	/**
	 * The name and id are separate fields: setSubjectId changes only the id, so subjectName keeps
	 * whatever was set before.
	 */
	private String subjectName;
	private long subjectId;
	/**
	 * The same rule holds for classroom and classroomId, and for teacher and teacherId below: each
	 * half is set on its own.
	 */
	private String classroom;
	private long classroomId;
	private String teacher;
	private long teacherId;
	private User attendanceOfficer;
	private List<Class> classes;
	private String className;
	/**
	 * type, isRequired and the other is-prefixed values are ints, not booleans, so each getter
	 * returns whatever number was set, or 0 by default.
	 */
	private int type;
	private int isRequired;
	/**
	 * attendance and score match the float and int pair that ScoreView.setData takes; ScoreView
	 * draws an attendance below 0 or above 100 as an empty or a full ring but prints the number
	 * unchanged.
	 */
	private float attendance;
	private int score;
	private int week;
	private int weekIndex;
	/**
	 * classIndex is a single int and classIndexs is a list; setting one never updates the other.
	 */
	private int classIndex;
	private int classNum;
	private List<ClassIndex> classIndexs;
	/**
	 * startTime and endTime are stored as unparsed strings, so nothing checks that the end comes
	 * after the start.
	 */
	private String startTime;
	private String endTime;
	private int isOnlyCurrentWeek;
	/**
	 * startWeek and endWeek are stored unchecked: a start of 10 with an end of 4 is kept as given,
	 * and weeksNum is not rebuilt from them.
	 */
	private int startWeek;
	private int endWeek;
	private int loop;
	private List<Integer> weeksNum;
	private int weeksRangeType;
	private int studentRangeType;
	private String raiseHandsTime;
	/**
	 * These are boxed Integer ids, unlike the long subjectId, classroomId and teacherId, so each
	 * entry must fit in 32 bits; a null entry throws if a caller unboxes it to int.
	 */
	private List<Integer> ids;
	private int isAllSign;
	private int isLaunchHanded;
	/**
	 * Each counter is its own field, and nothing sums the counters or checks them against
	 * totalStudent: setting totalStudent to 40 and statNormal to 35 leaves every other counter at
	 * its previous value, or 0 if it was never set.
	 */
	private int totalStudent;
	private int statAbsenteeism;
	private int statLate;
	private int statLeaveEarly;
	private int statLeave;
	private int statWaitSign;
	private int statNormal;
	private int statUnHandUp;
	/**
	 * surplusClass is not computed: with totalClass 20 and finishedClass 8, getSurplusClass still
	 * returns its own stored value (0 if never set) rather than 12.
	 */
	private int totalClass;
	private int finishedClass;
	private int surplusClass;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}

	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	public long getClassroomId() {
		return classroomId;
	}

	public void setClassroomId(long classroomId) {
		this.classroomId = classroomId;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public long getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}

	public User getAttendanceOfficer() {
		return attendanceOfficer;
	}

	public void setAttendanceOfficer(User attendanceOfficer) {
		this.attendanceOfficer = attendanceOfficer;
	}

	public List<Class> getClasses() {
		return classes;
	}

	public void setClasses(List<Class> classes) {
		this.classes = classes;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(int isRequired) {
		this.isRequired = isRequired;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getWeekIndex() {
		return weekIndex;
	}

	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}

	public int getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(int classIndex) {
		this.classIndex = classIndex;
	}

	public int getClassNum() {
		return classNum;
	}

	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}

	public List<ClassIndex> getClassIndexs() {
		return classIndexs;
	}

	/**
	 * The list reference itself is kept, so edits the caller makes to that list afterwards show
	 * through getClassIndexs.
	 */
	public void setClassIndexs(List<ClassIndex> classIndexs) {
		this.classIndexs = classIndexs;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsOnlyCurrentWeek() {
		return isOnlyCurrentWeek;
	}

	public void setIsOnlyCurrentWeek(int isOnlyCurrentWeek) {
		this.isOnlyCurrentWeek = isOnlyCurrentWeek;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

	public List<Integer> getWeeksNum() {
		return weeksNum;
	}

	public void setWeeksNum(List<Integer> weeksNum) {
		this.weeksNum = weeksNum;
	}

	public int getWeeksRangeType() {
		return weeksRangeType;
	}

	public void setWeeksRangeType(int weeksRangeType) {
		this.weeksRangeType = weeksRangeType;
	}

	public int getStudentRangeType() {
		return studentRangeType;
	}

	public void setStudentRangeType(int studentRangeType) {
		this.studentRangeType = studentRangeType;
	}

	public String getRaiseHandsTime() {
		return raiseHandsTime;
	}

	public void setRaiseHandsTime(String raiseHandsTime) {
		this.raiseHandsTime = raiseHandsTime;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public int getIsAllSign() {
		return isAllSign;
	}

	public void setIsAllSign(int isAllSign) {
		this.isAllSign = isAllSign;
	}

	public int getIsLaunchHanded() {
		return isLaunchHanded;
	}

	public void setIsLaunchHanded(int isLaunchHanded) {
		this.isLaunchHanded = isLaunchHanded;
	}

	public int getTotalStudent() {
		return totalStudent;
	}

	public void setTotalStudent(int totalStudent) {
		this.totalStudent = totalStudent;
	}

	public int getStatAbsenteeism() {
		return statAbsenteeism;
	}

	public void setStatAbsenteeism(int statAbsenteeism) {
		this.statAbsenteeism = statAbsenteeism;
	}

	public int getStatLate() {
		return statLate;
	}

	public void setStatLate(int statLate) {
		this.statLate = statLate;
	}

	public int getStatLeaveEarly() {
		return statLeaveEarly;
	}

	public void setStatLeaveEarly(int statLeaveEarly) {
		this.statLeaveEarly = statLeaveEarly;
	}

	public int getStatLeave() {
		return statLeave;
	}

	public void setStatLeave(int statLeave) {
		this.statLeave = statLeave;
	}

	public int getStatWaitSign() {
		return statWaitSign;
	}

	public void setStatWaitSign(int statWaitSign) {
		this.statWaitSign = statWaitSign;
	}

	public int getStatNormal() {
		return statNormal;
	}

	public void setStatNormal(int statNormal) {
		this.statNormal = statNormal;
	}

	public int getStatUnHandUp() {
		return statUnHandUp;
	}

	public void setStatUnHandUp(int statUnHandUp) {
		this.statUnHandUp = statUnHandUp;
	}

	public int getTotalClass() {
		return totalClass;
	}

	public void setTotalClass(int totalClass) {
		this.totalClass = totalClass;
	}

	public int getFinishedClass() {
		return finishedClass;
	}

	public void setFinishedClass(int finishedClass) {
		this.finishedClass = finishedClass;
	}

	public int getSurplusClass() {
		return surplusClass;
	}

	public void setSurplusClass(int surplusClass) {
		this.surplusClass = surplusClass;
	}
}
