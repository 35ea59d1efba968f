/*
 * One profile type holds many kinds of user data: identity codes, a picture, a nested School with
 * flat placement strings, attendance and ranking figures, two notice values, and aggregate totals.
 * The class computes nothing, and every field is a plain get/set property.
 * ContactListResponseQuery and DepartmentListResponseQuery both carry lists of it. selected is the
 * only field with a JSON annotation.
 */
package com.gartenix.business.model;

import com.gartenix.openapi.ann.JSONField;

import unnamed.BaseModel;

public class User extends BaseModel {

	/**
	 * type and role are separate int codes, and this class does not relate them to each other.
	 */
	private int type;
	private int role;
	private String code;
	/**
	 * studentId and jobId are both strings next to code, and nothing here requires that only one
	 * of them be set.
	 */
	private String studentId;
	private String jobId;
	private int sex;
	/**
	 * The picture can come as a path string or as an Image model, stored independently, so
	 * updating one does not change the other.
	 */
	private String imagePath;
	private Image image;
	private String sign;
	/**
	 * The nested School holds the faculty, specialty and class models, while className below is a
	 * separate flat string that is not kept in step with it.
	 */
	private School school;
	private String className;
	private String department;
	private String job;
	private String enrollmentYear;
	private String education;
	private String instructor;
	private int status;
	/**
	 * attendance, score and day are floats, so fractional values are kept as set.
	 */
	private float attendance;
	private float score;
	private float day;
	/**
	 * Rank positions at class, grade and school level are three independent ints, with no ordering
	 * between them enforced.
	 */
	private int classRanking;
	private int gradeRanking;
	private int schoolRanking;
	/**
	 * signNotice and raiseHandsNotice are ints rather than booleans, so values other than 0 and 1
	 * pass through unchanged.
	 */
	private int signNotice;
	private int raiseHandsNotice;
	/**
	 * Aggregate counters for classmates, truant, delayed, ahead, classes, courses, faculties and
	 * warning students are stored as set; none is derived from the others here.
	 */
	private int totalClassmate;
	private int totalTruant;
	private int totalDelayed;
	private int totalAhead;
	private int totalClass;
	private int totalCourse;
	private int totalFaculty;
	private int totalWarningStudent;
	/**
	 * notCombination = true is the only JSON hint on this class, and how it changes serialization
	 * is decided by the JSONField handler, not here.
	 */
	@JSONField(notCombination = true)
	private boolean selected;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getEnrollmentYear() {
		return enrollmentYear;
	}

	public void setEnrollmentYear(String enrollmentYear) {
		this.enrollmentYear = enrollmentYear;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getInstructor() {
		return instructor;
	}

	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public float getDay() {
		return day;
	}

	public void setDay(float day) {
		this.day = day;
	}

	public int getClassRanking() {
		return classRanking;
	}

	public void setClassRanking(int classRanking) {
		this.classRanking = classRanking;
	}

	public int getGradeRanking() {
		return gradeRanking;
	}

	public void setGradeRanking(int gradeRanking) {
		this.gradeRanking = gradeRanking;
	}

	public int getSchoolRanking() {
		return schoolRanking;
	}

	public void setSchoolRanking(int schoolRanking) {
		this.schoolRanking = schoolRanking;
	}

	public int getSignNotice() {
		return signNotice;
	}

	public void setSignNotice(int signNotice) {
		this.signNotice = signNotice;
	}

	public int getRaiseHandsNotice() {
		return raiseHandsNotice;
	}

	public void setRaiseHandsNotice(int raiseHandsNotice) {
		this.raiseHandsNotice = raiseHandsNotice;
	}

	public int getTotalClassmate() {
		return totalClassmate;
	}

	public void setTotalClassmate(int totalClassmate) {
		this.totalClassmate = totalClassmate;
	}

	public int getTotalTruant() {
		return totalTruant;
	}

	public void setTotalTruant(int totalTruant) {
		this.totalTruant = totalTruant;
	}

	public int getTotalDelayed() {
		return totalDelayed;
	}

	public void setTotalDelayed(int totalDelayed) {
		this.totalDelayed = totalDelayed;
	}

	public int getTotalAhead() {
		return totalAhead;
	}

	public void setTotalAhead(int totalAhead) {
		this.totalAhead = totalAhead;
	}

	public int getTotalClass() {
		return totalClass;
	}

	public void setTotalClass(int totalClass) {
		this.totalClass = totalClass;
	}

	public int getTotalCourse() {
		return totalCourse;
	}

	public void setTotalCourse(int totalCourse) {
		this.totalCourse = totalCourse;
	}

	public int getTotalFaculty() {
		return totalFaculty;
	}

	public void setTotalFaculty(int totalFaculty) {
		this.totalFaculty = totalFaculty;
	}

	public int getTotalWarningStudent() {
		return totalWarningStudent;
	}

	public void setTotalWarningStudent(int totalWarningStudent) {
		this.totalWarningStudent = totalWarningStudent;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
