package com.gartenix.stubserver;

/**
 * People and classes: ClassmateList, DepartmentUserList, FacultyList, ClassList.
 */
public class PeopleHandlers {
	private final SchoolServer server;

	public PeopleHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
	}
}
