/*
 * Response query that bundles settings: a semester week count, three timing values with non-zero
 * defaults, six half fields, school start and end times as strings, and a list of truant warning
 * rules as Item objects.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Item;
import com.gartenix.openapi.model.ResponseQuery;

import java.util.List;

public class SettingReponseQuery extends ResponseQuery {

	private int semesterWeekNumber;//学期周数
	/**
	 * Starts at 5 rather than 0, so a response built without calling setSignAdvanceTime still
	 * reports 5.
	 */
	private int signAdvanceTime=5;//签到提前时间
	/**
	 * Defaults to 30 and keeps that value unless setCountdownTime overwrites it.
	 */
	private int countdownTime=30;//签到倒计时
	/**
	 * The field name starts with a capital H, while its accessors are still named getHandsUpTime
	 * and setHandsUpTime; it defaults to 3.
	 */
	private int HandsUpTime=3;//举手倒计时
	/**
	 * half3 through half8 default to 0, and nothing here relates them to each other.
	 */
	private int half3;
	private int half4;
	private int half5;
	private int half6;
	private int half7;
	private int half8;
	/**
	 * Both times are held as plain strings, with no parsing or format check here.
	 */
	private String schoolStartTime;
	private String schoolEndTime;
	/**
	 * Null until set; the setter stores the list reference it is given.
	 */
	private List<Item> truantWarningRules;

	public List<Item> getTruantWarningRules() {
		return truantWarningRules;
	}

	public void setTruantWarningRules(List<Item> truantWarningRules) {
		this.truantWarningRules = truantWarningRules;
	}

	public int getSemesterWeekNumber() {
		return semesterWeekNumber;
	}

	public void setSemesterWeekNumber(int semesterWeekNumber) {
		this.semesterWeekNumber = semesterWeekNumber;
	}

	public int getSignAdvanceTime() {
		return signAdvanceTime;
	}

	public void setSignAdvanceTime(int signAdvanceTime) {
		this.signAdvanceTime = signAdvanceTime;
	}

	public int getCountdownTime() {
		return countdownTime;
	}

	public void setCountdownTime(int countdownTime) {
		this.countdownTime = countdownTime;
	}

	public int getHandsUpTime() {
		return HandsUpTime;
	}

	/**
	 * Assigns the capitalized field directly, because the lowercase parameter name already keeps
	 * the two distinct without this.
	 */
	public void setHandsUpTime(int handsUpTime) {
		HandsUpTime = handsUpTime;
	}

	public int getHalf3() {
		return half3;
	}

	public void setHalf3(int half3) {
		this.half3 = half3;
	}

	public int getHalf4() {
		return half4;
	}

	public void setHalf4(int half4) {
		this.half4 = half4;
	}

	public int getHalf5() {
		return half5;
	}

	public void setHalf5(int half5) {
		this.half5 = half5;
	}

	public int getHalf6() {
		return half6;
	}

	public void setHalf6(int half6) {
		this.half6 = half6;
	}

	public int getHalf7() {
		return half7;
	}

	public void setHalf7(int half7) {
		this.half7 = half7;
	}

	public int getHalf8() {
		return half8;
	}

	public void setHalf8(int half8) {
		this.half8 = half8;
	}

	public String getSchoolStartTime() {
		return schoolStartTime;
	}

	public void setSchoolStartTime(String schoolStartTime) {
		this.schoolStartTime = schoolStartTime;
	}

	public String getSchoolEndTime() {
		return schoolEndTime;
	}

	public void setSchoolEndTime(String schoolEndTime) {
		this.schoolEndTime = schoolEndTime;
	}

}
