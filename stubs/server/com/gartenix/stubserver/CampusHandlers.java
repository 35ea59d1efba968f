package com.gartenix.stubserver;

/**
 * Campuses and classrooms: CampusList, ClassroomList.
 */
public class CampusHandlers {
	private final SchoolServer server;

	public CampusHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
	}
}
