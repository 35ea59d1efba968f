/*
 * Holds one message: its type, title, content and number, the sending user, attached images,
 * several recipient id lists, unread users, and a nested Leave and ScheduleState. Every list
 * setter keeps the caller's list itself rather than a copy, and each getter returns null for a
 * list or object that was never set.
 */
package com.gartenix.business.model;

import java.util.List;

import unnamed.BaseModel;

public class Message extends BaseModel {

	private int type;
	private String title;
	private String content;
	private int number;
	private User user;
	/**
	 * As in Leave, ids and Image objects are kept in separate lists, and nothing here keeps them
	 * in step.
	 */
	private List<Long> imageIds;
	private List<Image> images;
	/**
	 * The recipient lists from offices to classes hold boxed Integer ids; a null entry throws if a
	 * caller unboxes it to int.
	 */
	private List<Integer> offices;
	private List<Integer> userIds;
	private List<Integer> departmentTeachers;
	private List<Integer> departmentInstructors;
	/**
	 * These are Integer ids, unlike the Class list of the same name in Curriculum and Day.
	 */
	private List<Integer> classes;
	/**
	 * This int flag sits beside the id lists; setting it changes none of them.
	 */
	private int isAllClassmate;
	/**
	 * This list is independent of userIds: nothing here removes a user from one list when that
	 * user appears in the other.
	 */
	private List<User> unReadUsers;
	private Leave leave;
	private ScheduleState scheduleState;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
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

	public List<Integer> getOffices() {
		return offices;
	}

	public void setOffices(List<Integer> offices) {
		this.offices = offices;
	}

	public List<Integer> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Integer> userIds) {
		this.userIds = userIds;
	}

	public List<Integer> getDepartmentTeachers() {
		return departmentTeachers;
	}

	public void setDepartmentTeachers(List<Integer> departmentTeachers) {
		this.departmentTeachers = departmentTeachers;
	}

	public List<Integer> getDepartmentInstructors() {
		return departmentInstructors;
	}

	public void setDepartmentInstructors(List<Integer> departmentInstructors) {
		this.departmentInstructors = departmentInstructors;
	}

	public List<Integer> getClasses() {
		return classes;
	}

	public void setClasses(List<Integer> classes) {
		this.classes = classes;
	}

	public int getIsAllClassmate() {
		return isAllClassmate;
	}

	public void setIsAllClassmate(int isAllClassmate) {
		this.isAllClassmate = isAllClassmate;
	}

	public List<User> getUnReadUsers() {
		return unReadUsers;
	}

	public void setUnReadUsers(List<User> unReadUsers) {
		this.unReadUsers = unReadUsers;
	}

	public Leave getLeave() {
		return leave;
	}

	public void setLeave(Leave leave) {
		this.leave = leave;
	}

	public ScheduleState getScheduleState() {
		return scheduleState;
	}

	public void setScheduleState(ScheduleState scheduleState) {
		this.scheduleState = scheduleState;
	}
}
