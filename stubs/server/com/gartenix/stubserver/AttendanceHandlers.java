package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Attendance figures: AttendanceWarningList.
 */
public class AttendanceHandlers {
	/** A warning is "new" (status 1, the app's badge) for this many days after its level was reached. */
	private static final int NEW_DAYS = 7;
	private static final int STATUS_NEW = 1;
	private static final int STATUS_SEEN = 2;

	private final SchoolServer server;

	public AttendanceHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("AttendanceWarningList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return attendanceWarningList(call);
			}
		});
	}

	/** The warnings the user may see ({@link #warnings}), paged by q.table. */
	JSONObject attendanceWarningList(ApiCall call) throws ApiException, JSONException {
		return Json.page(call.q, "warnings", warnings(call.data(), call.requireUser(), LocalDateTime.now()));
	}

	/**
	 * The warnings a user may see, newest first: a student his own (when he has one); an
	 * instructor (group C: types 3, 5, 7, 8) those of the students of the classes he instructs
	 * (classes.instructorId); anyone else none. See {@link #warning}.
	 */
	static List<JSONObject> warnings(SchoolData data, JSONObject user, LocalDateTime now) throws JSONException {
		List<JSONObject> students = new ArrayList<JSONObject>();
		long type = Json.num(user, "type");
		if (type == 1) {
			students.add(user);
		} else if (type == 3 || type == 5 || type == 7 || type == 8) {
			for (JSONObject clazz : data.table("classes")) {
				if (Json.num(clazz, "instructorId") == Json.num(user, "id")) {
					students.addAll(data.timetable().studentsOfClass(Json.num(clazz, "id")));
				}
			}
		}
		List<JSONObject> warnings = new ArrayList<JSONObject>();
		for (JSONObject student : students) {
			JSONObject warning = warning(data, student, now);
			if (warning != null) {
				warnings.add(warning);
			}
		}
		Collections.sort(warnings, (a, b) -> Json.str(b, "timestamp").compareTo(Json.str(a, "timestamp")));
		return warnings;
	}

	/**
	 * A student's warning now, or null when he has reached none of the settings'
	 * truantWarningRules (number = 旷课 periods, content = the rule): his 旷课 / 迟到 / 早退 / 请假
	 * periods of this semester's lessons begun by now; timestamp = the end of the period that
	 * reached the highest rule he has reached; punishment = what the next rule gives (the words
	 * after "给予" in its content), the last rule's once he is past every rule.
	 */
	static JSONObject warning(SchoolData data, JSONObject student, LocalDateTime now) throws JSONException {
		Timetable timetable = data.timetable();
		long userId = Json.num(student, "id");
		List<JSONObject> rules = new ArrayList<JSONObject>();
		JSONArray array = data.object("settings").optJSONArray("truantWarningRules");
		for (int i = 0; array != null && i < array.length(); i++) {
			rules.add(array.getJSONObject(i));
		}
		Collections.sort(rules, (a, b) -> Long.compare(Json.num(a, "number"), Json.num(b, "number")));
		int[] counts = new int[7];
		LocalDateTime reached = null;
		int level = -1;
		for (Timetable.Lesson lesson : timetable.lessonsUntil(now.toLocalDate(), c -> timetable.takesPart(student, c))) {
			for (int index : lesson.indexes()) {
				if (timetable.periodStart(lesson.date, index).isAfter(now)) {
					continue;
				}
				int status = timetable.status(userId, lesson, index, now);
				counts[status]++;
				while (status == Timetable.ABSENT && level + 1 < rules.size()
						&& counts[Timetable.ABSENT] >= Json.num(rules.get(level + 1), "number")) {
					level++;
					reached = timetable.periodEnd(lesson.date, index);
				}
			}
		}
		if (level < 0) {
			return null;
		}
		String rule = Json.str(rules.get(Math.min(level + 1, rules.size() - 1)), "content");
		String punishment = rule.contains("给予") ? rule.substring(rule.indexOf("给予") + 2) : rule;
		JSONObject clazz = data.find("classes", Json.num(student, "classId"));
		JSONObject warning = new JSONObject();
		warning.put("id", userId);
		warning.put("student", new JSONObject().put("id", userId).put("name", Json.str(student, "name"))
				.put("studentId", Json.str(student, "studentId")));
		warning.put("className", clazz == null ? "" : Json.str(clazz, "name"));
		warning.put("truant", counts[Timetable.ABSENT]);
		warning.put("delayed", counts[Timetable.LATE]);
		warning.put("ahead", counts[Timetable.LEFT_EARLY]);
		warning.put("leave", counts[Timetable.LEAVE]);
		warning.put("punishment", punishment);
		warning.put("timestamp", reached.format(Timetable.DATE_TIME));
		warning.put("status", reached.isAfter(now.minusDays(NEW_DAYS)) ? STATUS_NEW : STATUS_SEEN);
		return warning;
	}
}
