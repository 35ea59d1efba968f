package com.gartenix.stubserver;

/**
 * Attendance figures: AttendanceWarningList.
 */
public class AttendanceHandlers {
	private final SchoolServer server;

	public AttendanceHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
	}
}
