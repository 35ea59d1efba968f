/*
 * Paged answer that can return departments and users together, like ContactListResponseQuery
 * without its classes list; DepartmentAttendanceListResponseQuery inherits this shape.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Department;
import com.gartenix.business.model.User;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class DepartmentListResponseQuery extends ListResponseQuery {

	private List<Department> departments;
	private List<User> users;

	public List<Department> getDepartments() {
		return departments;
	}

	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
