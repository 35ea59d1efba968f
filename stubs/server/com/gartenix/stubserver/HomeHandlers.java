package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The home tab: AdList, AttendanceDetails, Setting, ClassTimeList.
 */
public class HomeHandlers {
	/** Curriculum type of an elective (HomeFragment: "(选修)", "考勤员"). */
	private static final int ELECTIVE = 2;
	/** Student role of the class's attendance cadre (考勤干部). */
	private static final int ROLE_CADRE = 1;

	private final SchoolServer server;

	public HomeHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("AdList", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return adList(call);
			}
		});
		server.register("AttendanceDetails", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return attendanceDetails(call);
			}
		});
		server.register("Setting", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return setting(call);
			}
		});
		server.register("ClassTimeList", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return classTimeList(call);
			}
		});
	}

	/** The rows of the "ads" table as Ad {id, name, imagePath, link}; a link starting with "/" is on this server. */
	JSONObject adList(ApiCall call) throws JSONException {
		List<JSONObject> ads = new ArrayList<JSONObject>();
		for (JSONObject row : call.data().table("ads")) {
			String link = Json.str(row, "link");
			ads.add(new JSONObject().put("id", Json.num(row, "id")).put("name", Json.str(row, "name"))
					.put("imagePath", Json.str(row, "imagePath"))
					.put("link", link.startsWith("/") ? server.baseUrl() + link : link));
		}
		return Json.page(call.q, "ads", ads);
	}

	/**
	 * The home panel (action THREE student, TWO staff): the user's lesson on now (from
	 * Timetable.EARLY_MINUTES before its start to its end), else the next one, as a Curriculum in
	 * "curriculum", or in "electiveCurriculum" for an elective; neither when the user has none.
	 */
	JSONObject attendanceDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		LocalDateTime now = LocalDateTime.now();
		Timetable.Lesson lesson = call.data().timetable().currentOrNext(user, now);
		JSONObject answer = new JSONObject();
		if (lesson != null) {
			boolean elective = Json.num(lesson.curriculum, "type") == ELECTIVE;
			answer.put(elective ? "electiveCurriculum" : "curriculum", curriculum(call.data(), lesson, user, now));
		}
		return answer;
	}

	/**
	 * A lesson as the app's Curriculum: subject, teacher and classroom names, week = weekday,
	 * classIndex = the period that counts now, classIndexs (a student's with his status in each),
	 * start/end date-times, the classes (a student: his own) with their counts, each with the
	 * lesson id of that class as id, the counts of them all, and the first class's cadre (an
	 * elective's: its 考勤员, ContactHandlers.officerId) as attendanceOfficer.
	 */
	static JSONObject curriculum(SchoolData data, Timetable.Lesson lesson, JSONObject user, LocalDateTime now)
			throws JSONException {
		Timetable timetable = data.timetable();
		JSONObject entry = lesson.curriculum;
		boolean student = Json.num(user, "type") == 1;
		JSONObject json = new JSONObject();
		json.put("id", lesson.id);
		json.put("subjectId", Json.num(entry, "subjectId"));
		json.put("subjectName", Json.str(data.find("subjects", Json.num(entry, "subjectId")), "name"));
		JSONObject teacher = data.user(Json.num(entry, "teacherId"));
		json.put("teacherId", Json.num(entry, "teacherId"));
		json.put("teacher", Json.str(teacher, "name"));
		json.put("classroomId", Json.num(entry, "classroomId"));
		json.put("classroom", Json.str(data.find("classrooms", Json.num(entry, "classroomId")), "name"));
		json.put("type", Json.num(entry, "type"));
		json.put("week", Timetable.dayInWeek(lesson.date));
		json.put("weekIndex", lesson.week);
		json.put("classIndex", timetable.countingIndex(lesson, now));
		json.put("classNum", lesson.indexes().size());
		json.put("startTime", lesson.start.format(Timetable.DATE_TIME));
		json.put("endTime", lesson.end.format(Timetable.DATE_TIME));
		List<JSONObject> indexes = new ArrayList<JSONObject>();
		for (int index : lesson.indexes()) {
			JSONObject classIndex = new JSONObject().put("index", index).put("subjectId", Json.num(entry, "subjectId"));
			if (student) {
				classIndex.put("status", timetable.status(Json.num(user, "id"), lesson, index, now));
			}
			indexes.add(classIndex);
		}
		json.put("classIndexs", Json.wrapList("classIndexs", indexes));

		List<Long> classIds = new ArrayList<Long>();
		if (student) {
			classIds.add(Json.num(user, "classId"));
		} else {
			classIds.addAll(lesson.classIds());
		}
		int[] total = new int[7];
		List<JSONObject> classes = new ArrayList<JSONObject>();
		JSONObject officer = null;
		for (long classId : classIds) {
			Timetable.Lesson ofClass = timetable.lesson(entry, lesson.week, classId);
			int[] counts = timetable.counts(ofClass, now);
			JSONObject cadre = cadre(timetable, classId);
			if (classes.isEmpty()) {
				officer = cadre;
			}
			JSONObject row = counts(new JSONObject(), counts).put("id", ofClass.id)
					.put("name", Json.str(data.find("classes", classId), "name"));
			if (cadre != null) {
				row.put("attendanceOfficer", Json.str(cadre, "name"));
			}
			classes.add(row);
			for (int i = 0; i < total.length; i++) {
				total[i] += counts[i];
			}
		}
		json.put("classes", Json.wrapList("classes", classes));
		json.put("className", classes.size() == 1 ? Json.str(classes.get(0), "name") : "");
		counts(json, total);
		if (Json.num(entry, "type") == ELECTIVE) {
			officer = data.user(ContactHandlers.officerId(data, entry));
		}
		if (officer != null) {
			json.put("attendanceOfficer", data.userJson(officer));
		}
		return json;
	}

	/** Puts totalStudent and the stat* counts (Timetable statuses 1..6) on a Curriculum or Class. */
	static JSONObject counts(JSONObject json, int[] counts) throws JSONException {
		int total = 0;
		for (int count : counts) {
			total += count;
		}
		return json.put("totalStudent", total).put("statAbsenteeism", counts[Timetable.ABSENT])
				.put("statLate", counts[Timetable.LATE]).put("statLeaveEarly", counts[Timetable.LEFT_EARLY])
				.put("statLeave", counts[Timetable.LEAVE]).put("statNormal", counts[Timetable.NORMAL])
				.put("statWaitSign", counts[Timetable.WAITING]);
	}

	/** The class's attendance cadre (its role-1 student), or null. */
	private static JSONObject cadre(Timetable timetable, long classId) {
		for (JSONObject student : timetable.studentsOfClass(classId)) {
			if (Json.num(student, "role") == ROLE_CADRE) {
				return student;
			}
		}
		return null;
	}

	/**
	 * The "settings" object as SettingReponseQuery (its handsUpTime under the bean's field name
	 * HandsUpTime, truantWarningRules as a list of Item), with the semester: semesterWeekNumber,
	 * schoolStartTime and schoolEndTime (date-times of its first and last day).
	 */
	JSONObject setting(ApiCall call) throws JSONException {
		JSONObject settings = call.data().object("settings");
		Timetable timetable = call.data().timetable();
		JSONObject answer = new JSONObject();
		Iterator<String> keys = settings.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			answer.put(key, settings.get(key));
		}
		answer.put("HandsUpTime", settings.opt("handsUpTime"));
		List<JSONObject> rules = new ArrayList<JSONObject>();
		JSONArray array = settings.optJSONArray("truantWarningRules");
		for (int i = 0; array != null && i < array.length(); i++) {
			rules.add(array.getJSONObject(i));
		}
		answer.put("truantWarningRules", Json.wrapList("truantWarningRules", rules));
		answer.put("semesterWeekNumber", timetable.weeks());
		answer.put("schoolStartTime", timetable.semesterStart().atStartOfDay().format(Timetable.DATE_TIME));
		answer.put("schoolEndTime", timetable.semesterEnd().atTime(23, 59, 59).format(Timetable.DATE_TIME));
		return answer;
	}

	/** The "classTimes" table as ClassTime {indexs, startTime "HH:mm"}, by period. */
	JSONObject classTimeList(ApiCall call) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : call.data().table("classTimes")) {
			rows.add(new JSONObject().put("id", Json.num(row, "id")).put("indexs", Json.num(row, "index"))
					.put("startTime", Json.str(row, "startTime")));
		}
		rows.sort((a, b) -> Long.compare(Json.num(a, "indexs"), Json.num(b, "indexs")));
		return Json.page(call.q, "classTimes", rows);
	}
}
