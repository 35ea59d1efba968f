/*
 * Holds one leave request: its kinds, reason, length, status, the days it covers, attached images,
 * the user, review entries and remarks. Every field is a plain stored value, and no setter derives
 * or checks another, so callers must keep related fields in step.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Leave extends BaseModel {

	private int type;
	private int leaveType;
	private String reason;
	/**
	 * totalDays and dayCount are set separately: setting totalDays to 1.5 leaves dayCount as it
	 * was, or null if it was never set.
	 */
	private float totalDays;
	private String dayCount;
	private int status;
	/**
	 * The list is stored by reference, so edits to the caller's list after setDays show through
	 * getDays.
	 */
	private List<Day> days;
	/**
	 * imageIds and images are two independent lists; adding an Image to images does not add its id
	 * here.
	 */
	private List<Long> imageIds;
	private List<Image> images;
	private User user;
	private List<Examined> examineds;
	private Remarks remarks;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(int leaveType) {
		this.leaveType = leaveType;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public float getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(float totalDays) {
		this.totalDays = totalDays;
	}

	public String getDayCount() {
		return dayCount;
	}

	public void setDayCount(String dayCount) {
		this.dayCount = dayCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Day> getDays() {
		return days;
	}

	public void setDays(List<Day> days) {
		this.days = days;
	}

	public List<Long> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<Long> imageIds) {
		this.imageIds = imageIds;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Examined> getExamineds() {
		return examineds;
	}

	public void setExamineds(List<Examined> examineds) {
		this.examineds = examineds;
	}

	public Remarks getRemarks() {
		return remarks;
	}

	public void setRemarks(Remarks remarks) {
		this.remarks = remarks;
	}
}
