/*
 * Extends ResponseQuery rather than ListResponseQuery, so the students arrive as one plain list
 * without the paged list base type.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Student;
import com.gartenix.openapi.model.ResponseQuery;

import java.util.List;

/**
 * Answer of ClassmateSectionAttendanceList: the students of one lesson of one squad, with the
 * names of the squad, subject, teacher and classroom.
 */
public class ClassmateSectionAttendanceListQuery extends ResponseQuery {

	/**
	 * The four names are display strings only and come with no ids, so this answer alone cannot be
	 * used to look up the squad, subject, teacher or classroom.
	 */
	private String squadName;
	private String subjectName;
	private String teacherName;
	private String classroomName;
	/**
	 * Student rows, each with image path, status, attendance and counters.
	 */
	private List<Student> students;

	public String getSquadName() {
		return squadName;
	}

	public void setSquadName(String squadName) {
		this.squadName = squadName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getClassroomName() {
		return classroomName;
	}

	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}

	public List<Student> getStudents() {
		return students;
	}

	public void setStudents(List<Student> students) {
		this.students = students;
	}
}
