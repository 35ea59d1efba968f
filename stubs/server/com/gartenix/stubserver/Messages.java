package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The "messages" table: notices, news, reminders and to-dos. A row:
 * {id, type, title, content, senderId (0 = the school), time ("yyyy-MM-dd HH:mm:ss"), imageIds,
 * and whom it is for: all (everyone), userIds, classIds (their students), offices (department ids:
 * the staff of those departments), departmentTeachers / departmentInstructors (faculty ids: the
 * teachers / instructors of those faculties); readBy (user ids); optional leaveId and
 * scheduleClassId (the leave or the class timetable a reminder is about)}.
 * Types as the home tab sorts them: 1 and 3 personal reminders, 2 and 6 notices, 4 news, 5
 * warnings, 7 approval to-dos.
 */
public final class Messages {
	private Messages() {
	}

	/** Adds a message sent now and returns its row (the caller sets whom it is for). */
	public static JSONObject add(SchoolData data, int type, long senderId, String title, String content)
			throws JSONException {
		long id = 1;
		for (JSONObject row : data.table("messages")) {
			id = Math.max(id, Json.num(row, "id") + 1);
		}
		JSONObject message = new JSONObject().put("id", id).put("type", type).put("senderId", senderId)
				.put("title", title).put("content", content)
				.put("time", LocalDateTime.now().format(Timetable.DATE_TIME)).put("readBy", new JSONArray());
		data.table("messages").add(message);
		return message;
	}

	/** The ids of the users a message is for. */
	public static Set<Long> recipients(SchoolData data, JSONObject message) {
		Set<Long> ids = new LinkedHashSet<Long>();
		boolean all = message.optBoolean("all");
		Set<Long> userIds = ids(message, "userIds");
		Set<Long> classIds = ids(message, "classIds");
		Set<Long> offices = ids(message, "offices");
		Set<Long> teacherFaculties = ids(message, "departmentTeachers");
		Set<Long> instructorFaculties = ids(message, "departmentInstructors");
		for (JSONObject user : data.table("users")) {
			long id = Json.num(user, "id");
			long type = Json.num(user, "type");
			long faculty = Json.num(user, "facultyId");
			if (all || userIds.contains(id)
					|| (type == 1 && classIds.contains(Json.num(user, "classId")))
					|| (type != 1 && offices.contains(Json.num(user, "departmentId")))
					|| (isTeacher(type) && teacherFaculties.contains(faculty))
					|| (isInstructor(type) && instructorFaculties.contains(faculty))) {
				ids.add(id);
			}
		}
		return ids;
	}

	public static boolean isFor(SchoolData data, JSONObject message, long userId) {
		return recipients(data, message).contains(userId);
	}

	public static boolean isRead(JSONObject message, long userId) {
		return ids(message, "readBy").contains(userId);
	}

	public static void markRead(JSONObject message, long userId) throws JSONException {
		if (!isRead(message, userId)) {
			JSONArray readBy = message.optJSONArray("readBy");
			if (readBy == null) {
				readBy = new JSONArray();
				message.put("readBy", readBy);
			}
			readBy.put(userId);
		}
	}

	/** The messages for a user, newest first (of the same second, the one added last). */
	public static List<JSONObject> of(SchoolData data, long userId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject message : data.table("messages")) {
			if (isFor(data, message, userId)) {
				mine.add(message);
			}
		}
		mine.sort((a, b) -> Json.str(b, "time").equals(Json.str(a, "time"))
				? Long.compare(Json.num(b, "id"), Json.num(a, "id")) : Json.str(b, "time").compareTo(Json.str(a, "time")));
		return mine;
	}

	/** Staff groups by user type (the app's WeekFormatter): teacher 2,5,6,8; instructor 3,5,7,8; leader 4,6,7,8. */
	public static boolean isTeacher(long type) {
		return type == 2 || type == 5 || type == 6 || type == 8;
	}

	public static boolean isInstructor(long type) {
		return type == 3 || type == 5 || type == 7 || type == 8;
	}

	public static boolean isLeader(long type) {
		return type == 4 || type == 6 || type == 7 || type == 8;
	}

	/** A list of ids in a row ("[1,2]"); empty when absent. */
	public static Set<Long> ids(JSONObject row, String key) {
		Set<Long> ids = new LinkedHashSet<Long>();
		JSONArray array = row.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.optLong(i));
		}
		return ids;
	}
}
