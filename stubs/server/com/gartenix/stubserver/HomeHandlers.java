package com.gartenix.stubserver;

/**
 * The home tab: AdList, AttendanceDetails, Setting, ClassTimeList.
 */
public class HomeHandlers {
	private final SchoolServer server;

	public HomeHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
	}
}
