package com.gartenix.biqin.testing;

import android.os.Looper;

import com.gartenix.stubserver.SchoolServer;

import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import unnamed.ApiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in school server once and points the app's fixed central address at it; call
 * start() from a @BeforeClass, which Robolectric runs before it creates the Application.
 */
public final class StandIn {
	public static final String SCHOOL_CODE = "10001";
	private static SchoolServer server;

	private StandIn() {
	}

	public static synchronized SchoolServer start() throws Exception {
		if (server == null) {
			server = SchoolServer.start(0);
			System.setProperty("biqin.superBaseUrl", server.baseUrl());
		}
		return server;
	}

	/** The server with its data file loaded again: each test starts from the same school. */
	public static SchoolServer fresh() throws Exception {
		SchoolServer server = start();
		server.reset();
		return server;
	}

	/** Moves the semester so that today is in its week 3 (weeks 1 and 2 are over); returns its first Monday. */
	public static LocalDate inWeek3() throws Exception {
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(2);
		start().data().object("semester").put("startDate", monday.toString());
		return monday;
	}

	/** As inWeek3, with every timetable entry ending in week 2: every lesson so far is over, at any hour. */
	public static void twoWeeksOver() throws Exception {
		inWeek3();
		for (JSONObject entry : start().data().table("curriculums")) {
			entry.put("endWeek", 2);
		}
	}

	/**
	 * Places the timetable entry's lesson on today, under way since ten minutes ago (one period,
	 * kept within today), in week 3 of the semester.
	 */
	public static JSONObject lessonNow(long curriculumId) throws Exception {
		LocalDateTime now = LocalDateTime.now();
		if (now.toLocalTime().isAfter(LocalTime.of(23, 56))) { // no lesson can run over midnight
			Thread.sleep(java.time.Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMillis() + 1000);
			now = LocalDateTime.now();
		}
		LocalTime start = now.toLocalTime().minusMinutes(10);
		if (start.isAfter(now.toLocalTime())) {
			start = LocalTime.MIDNIGHT;
		}
		LocalTime end = start.plusMinutes(45).isBefore(start) ? LocalTime.of(23, 59) : start.plusMinutes(45);
		return place(curriculumId, now.toLocalDate(), start, end);
	}

	/** Places the entry's lesson on tomorrow at 10:00-10:45 (one period), the semester moved to hold it. */
	public static JSONObject lessonTomorrow(long curriculumId) throws Exception {
		return place(curriculumId, LocalDate.now().plusDays(1), LocalTime.of(10, 0), LocalTime.of(10, 45));
	}

	private static JSONObject place(long curriculumId, LocalDate date, LocalTime start, LocalTime end) throws Exception {
		SchoolServer server = start();
		inWeek3();
		JSONObject curriculum = server.data().find("curriculums", curriculumId);
		curriculum.put("dayInWeek", date.getDayOfWeek().getValue()).put("classNum", 1).put("startWeek", 1);
		JSONObject time = server.data().timetable().classTime((int) curriculum.getLong("classIndex"));
		DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
		time.put("startTime", start.format(hm)).put("endTime", end.format(hm));
		return curriculum;
	}

	/** Leaves the timetable entry the only one, so that no other lesson of the day comes first. */
	public static JSONObject only(long curriculumId) throws Exception {
		SchoolServer server = start();
		server.data().table("curriculums").removeIf(row -> row.optLong("id") != curriculumId);
		return server.data().find("curriculums", curriculumId);
	}

	/** Waits until the app has no call to the server in flight and its answers are handled (so none reaches the next test). */
	public static void settle() throws Exception {
		idleUntil(StandIn::answered);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the server has answered every request the app sent. */
	public static boolean answered() {
		Dispatcher dispatcher = ApiClient.getHttpClient().dispatcher();
		return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
	}

	/** Runs the main looper, where the clients deliver their callbacks, until done says so. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
