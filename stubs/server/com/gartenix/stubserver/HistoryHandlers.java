package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * History attendance of teachers' and instructors' classes: the cases of ClassmateList TWO and
 * ClassAttendanceList that LiveHandlers hands over (not a lesson, not time type 1).
 */
public class HistoryHandlers {
	private HistoryHandlers() {
	}

	/** The students of where.classId; q.users, q.total. */
	static JSONObject students(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject student : call.data().timetable().studentsOfClass(Json.num(Json.where(call.q), "classId"))) {
			users.add(call.data().userJson(student));
		}
		return Json.page(call.q, "users", users);
	}

	/** The classes the caller instructs; q.classes, q.total. */
	static JSONObject classes(ApiCall call) throws ApiException, JSONException {
		long userId = Json.num(call.requireUser(), "id");
		List<JSONObject> classes = new ArrayList<JSONObject>();
		for (JSONObject clazz : call.data().table("classes")) {
			if (Json.num(clazz, "instructorId") == userId) {
				classes.add(new JSONObject().put("id", Json.num(clazz, "id")).put("name", Json.str(clazz, "name")));
			}
		}
		return Json.page(call.q, "classes", classes);
	}
}
