/*
 * Contact list answer: besides the paging data of ListResponseQuery, it can carry users, classes
 * and departments side by side, each in its own list.
 */
package com.gartenix.business.packet;

import com.gartenix.business.model.Department;
import com.gartenix.business.model.User;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class ContactListResponseQuery extends ListResponseQuery {

	private List<User> users;
	/**
	 * The name is fully qualified because a bare Class in this package would mean java.lang.Class.
	 */
	private List<com.gartenix.business.model.Class> classes;
	private List<Department> departments;

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<com.gartenix.business.model.Class> getClasses() {
		return classes;
	}

	public void setClasses(List<com.gartenix.business.model.Class> classes) {
		this.classes = classes;
	}

	public List<Department> getDepartments() {
		return departments;
	}

	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}
}
