/*
 * Holds one class record as a plain bean. It covers a timetable slot (week, day, lesson index, row
 * and column), subject and classroom data, attendance rates, per-status attendance counts and
 * rankings. Callers fill it through setters and read it through getters in any order, and no
 * method checks or derives a value. Fields left unset keep Java defaults, except classNum,
 * section, row and column, which start at 1, "-1", -1 and -1. It extends BaseModel and implements
 * Serializable, and no field declared here is transient.
 */
package com.gartenix.business.model;

import com.gartenix.openapi.ann.JSONField;

import java.io.Serializable;
import java.util.List;

import unnamed.BaseModel;

/**
 * 班级实体类
 */
public class Class extends BaseModel implements Serializable {
	/**
	 * The ranking and stat values below are plain ints with no checks, so a read of 0 cannot tell
	 * an unset value from a real zero.
	 */
	private int facultyRanking;
	private int schoolRanking;
	private int statSchool;
	private int statFaculty;
	/**
	 * isRepeat is an int rather than a boolean, and its setter stores any value it is given.
	 */
	private int isRepeat;
	private String classroom;// 班级教室
	private int totalStudent;// 总的学生数量
	/**
	 * setType does not validate, so values outside the 0-2 codes in this comment are stored as
	 * given.
	 */
	private int type;// 上课类型：0-必修；1-选修；2-公共课
	private long subjectId;// 科目ID
	private String subjectName;// 科目名称
	/**
	 * The JSONField annotation gives this field the name status, so the JSON mapping that reads it
	 * uses that key and not tableEntryStatus.
	 */
	@JSONField(name = "status")
	private int tableEntryStatus;// 课表录入状态：0-暂无未处理；1-处理中(一半)；2-已处理（完成）
	/**
	 * None of the float rates below is range-checked, and an unset rate reads as 0.0f, the same as
	 * a real zero rate.
	 */
	private float mouthAttendance;// 上月汇总出勤率
	private float weekAttendance;// 上周汇总出勤率
	private float dayAttendance;// 昨日出勤率
	private float score;
	private float attendance;// 本次出勤率
	private int statClass;
	private String attendanceOfficer;
	/**
	 * Two getter/setter pairs reach this field: getIsSelected/setIsSelected and
	 * isSelected/setSelected. Under JavaBeans naming they show as two properties, isSelected and
	 * selected, that share one value.
	 */
	@JSONField(notCombination = true)
	private boolean isSelected;//是否选中
	@JSONField(notCombination = true)
	private int todayClassNum;
	/**
	 * setIds keeps the caller's list object itself, so later changes to that list show through
	 * here. The field stays null until it is set.
	 */
	private List<Long> ids;// 批量需要使用课节ID
	private int weekIndex;// 周索引
	private String monitor;//班长名
	/**
	 * classNum starts at 1 rather than 0, so an object that is never given a count still reports
	 * one lesson.
	 */
	private int classNum = 1;//课堂总节数
	private int classIndex;//课节索引
	/**
	 * dayInWeek stays 0 until it is set, which is outside the 1-7 range given beside it, and the
	 * setter does not check the value.
	 */
	private int dayInWeek;//周几 1-7
	private String dayTime;//课程显示天名
	/**
	 * section is a String whose default "-1" is the normal state in its code list. Section.section
	 * is an int with a different list, where 0 is normal but here "0" marks invalid data, so
	 * values cannot be copied across unchanged.
	 */
	private String section="-1";//带班状态;1:节假日;2:假期;3:未开学;4:毕业季;5:寒暑假;6:泛培班;7:不考勤;8:调课补课;-1:正常;0:非法数据;
	/**
	 * startTime and endTime are free-form strings, and nothing here parses them or checks that the
	 * start comes before the end.
	 */
	private String startTime;//预约开始时间
	private String endTime;//预约结束时间
	/**
	 * row and column start at -1 rather than Java's default 0, so an untouched value cannot be
	 * mistaken for row or column 0.
	 */
	private int row = -1;//行
	private int column = -1;//列
	/**
	 * These counters are independent ints, and nothing here keeps them consistent with
	 * totalStudent or with one another.
	 */
	private int statAbsenteeism;//旷课次数
	private int statLate;//迟到次数
	private int statLeaveEarly;//早退次数
	private int statLeave;//请假次数
	private int statNormal;//全勤次数
	private int statUnHandUp;//未举手次数
	private int statWaitSign;//待签到次数
	private int ruleId;//软件内置规则Id;考勤规则
	
	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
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

	public int getStatWaitSign() {
		return statWaitSign;
	}

	public void setStatWaitSign(int statWaitSign) {
		this.statWaitSign = statWaitSign;
	}

	public String getMonitor() {
		return monitor;
	}

	public void setMonitor(String monitor) {
		this.monitor = monitor;
	}

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public int getTodayClassNum() {
		return todayClassNum;
	}

	public void setTodayClassNum(int todayClassNum) {
		this.todayClassNum = todayClassNum;
	}

	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

	public int getWeekIndex() {
		return weekIndex;
	}

	public void setWeekIndex(int weekIndex) {
		this.weekIndex = weekIndex;
	}

	public int getClassNum() {
		return classNum;
	}

	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}

	public int getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(int classIndex) {
		this.classIndex = classIndex;
	}

	public int getDayInWeek() {
		return dayInWeek;
	}

	public void setDayInWeek(int dayInWeek) {
		this.dayInWeek = dayInWeek;
	}

	public String getDayTime() {
		return dayTime;
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getAttendanceOfficer() {
		return attendanceOfficer;
	}

	public void setAttendanceOfficer(String attendanceOfficer) {
		this.attendanceOfficer = attendanceOfficer;
	}

	public int getStatClass() {
		return statClass;
	}

	public void setStatClass(int statClass) {
		this.statClass = statClass;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getDayAttendance() {
		return dayAttendance;
	}

	public void setDayAttendance(float dayAttendance) {
		this.dayAttendance = dayAttendance;
	}

	public float getWeekAttendance() {
		return weekAttendance;
	}

	public void setWeekAttendance(float weekAttendance) {
		this.weekAttendance = weekAttendance;
	}

	public float getMouthAttendance() {
		return mouthAttendance;
	}

	public void setMouthAttendance(float mouthAttendance) {
		this.mouthAttendance = mouthAttendance;
	}

	public int getTableEntryStatus() {
		return tableEntryStatus;
	}

	public void setTableEntryStatus(int tableEntryStatus) {
		this.tableEntryStatus = tableEntryStatus;
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotalStudent() {
		return totalStudent;
	}

	public void setTotalStudent(int totalStudent) {
		this.totalStudent = totalStudent;
	}

	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	public int getIsRepeat() {
		return isRepeat;
	}

	public void setIsRepeat(int isRepeat) {
		this.isRepeat = isRepeat;
	}

	public int getFacultyRanking() {
		return facultyRanking;
	}

	public void setFacultyRanking(int facultyRanking) {
		this.facultyRanking = facultyRanking;
	}

	public int getSchoolRanking() {
		return schoolRanking;
	}

	public void setSchoolRanking(int schoolRanking) {
		this.schoolRanking = schoolRanking;
	}

	public int getStatFaculty() {
		return statFaculty;
	}

	public void setStatFaculty(int statFaculty) {
		this.statFaculty = statFaculty;
	}

	public int getStatSchool() {
		return statSchool;
	}

	public void setStatSchool(int statSchool) {
		this.statSchool = statSchool;
	}

	/**
	 * This pair reads and writes the same isSelected field as getIsSelected and setIsSelected, so
	 * a change made through either pair is visible through the other.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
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

}
