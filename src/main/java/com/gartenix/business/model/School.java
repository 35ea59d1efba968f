/*
 * Groups a school's code and grade strings with nested Faculty, Specialty and Class models, so a
 * User can carry its whole placement in one object through User.school.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class School extends BaseModel {

	private String code;
	private String grade;
	private Faculty faculty;
	private Specialty specialty;
	/**
	 * Class resolves to the model in this package, not to java.lang.Class.
	 */
	private Class clazz;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public Faculty getFaculty() {
		return faculty;
	}

	public void setFaculty(Faculty faculty) {
		this.faculty = faculty;
	}

	public Specialty getSpecialty() {
		return specialty;
	}

	public void setSpecialty(Specialty specialty) {
		this.specialty = specialty;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
}
