package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Live attendance of the lesson under way: AttendanceDetails ONE (a lesson) and TWO (a class's
 * or a teacher's lesson), ClassmateList for a lesson, ManualAttendanceSubmit, Heartbeat FOUR
 * (sign everyone in), ReportSubmit and ReportList (students' problem reports, the "reports"
 * table), CurriculumDetails TWO, ClassAttendanceList for time type 1.
 */
public class LiveHandlers {
	/** Manual attendance stays open this long after the lesson's end (HomeFragment.OFFSET_END_TIME). */
	private static final long AFTER_END_MINUTES = 5;
	/** Student role of the class's attendance cadre (考勤干部). */
	private static final int ROLE_CADRE = 1;
	/** Curriculum type of an elective. */
	private static final int ELECTIVE = 2;
	/** ClassmateList's status filter as the app's tabs send it: 6 未举手 (no hands-up records here), 7 待签. */
	private static final int FILTER_NO_HAND_UP = 6;
	private static final int FILTER_WAITING = 7;
	/** Table.orderType: 1 ascending, 2 descending (BaseListActivity.SORT_ASC / SORT_DESC). */
	private static final int ORDER_DESCENDING = 2;
	/** ClassAttendanceList's where.timeType for the figures of now. */
	private static final int TIME_TYPE_NOW = 1;
	/** Problem report options (QuestionFeedbackActivity): 1 蓝牙异常 .. 4 其他. */
	private static final int LAST_ERROR_TYPE = 4;

	private final SchoolServer server;
	private final HomeHandlers home;

	public LiveHandlers(SchoolServer server) {
		this.server = server;
		this.home = new HomeHandlers(server);
	}

	public void register() {
		server.register("AttendanceDetails", 1, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return lessonDetails(call);
			}
		});
		server.register("AttendanceDetails", 2, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return liveDetails(call);
			}
		});
		server.register("ClassmateList", 2, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return Json.num(Json.where(call.q), "curriculumId") > 0 ? lessonStudents(call)
						: HistoryHandlers.students(call);
			}
		});
		server.register("ManualAttendanceSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return manualAttendanceSubmit(call);
			}
		});
		server.register("Heartbeat", 4, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return signEveryone(call);
			}
		});
		server.register("ReportSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return reportSubmit(call);
			}
		});
		server.register("ReportList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return reportList(call);
			}
		});
		server.register("CurriculumDetails", 2, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumDetails(call);
			}
		});
		server.register("ClassAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return Json.num(Json.where(call.q), "timeType") == TIME_TYPE_NOW ? liveClasses(call)
						: HistoryHandlers.classes(call);
			}
		});
	}

	/**
	 * action 1: the lesson q.curriculumId (a student's: narrowed to his class) as a Curriculum
	 * (HomeHandlers' form) in "curriculum", with ids (its period tabs: the lesson itself) and
	 * isAllSign (1 once nobody is left 待签).
	 */
	JSONObject lessonDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		Timetable.Lesson lesson = ownClass(call.data(), lesson(call.data(), Json.num(call.q, "curriculumId")), user);
		return new JSONObject().put("curriculum", live(call.data(), lesson, user, LocalDateTime.now()));
	}

	/**
	 * action 2 with q.classId (or q.teacherId): that class's (teacher's) lesson on now, else its
	 * next one, in "curriculum" as in action 1 (a class's narrowed to it); none when there is no
	 * such lesson. Without either: the caller's own (HomeHandlers, the home panel).
	 */
	JSONObject liveDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		long classId = Json.num(call.q, "classId");
		long teacherId = Json.num(call.q, "teacherId");
		if (classId <= 0 && teacherId <= 0) {
			return home.attendanceDetails(call);
		}
		LocalDateTime now = LocalDateTime.now();
		Timetable timetable = call.data().timetable();
		JSONObject whose = classId > 0 ? asStudentOf(classId) : call.data().user(teacherId);
		Timetable.Lesson lesson = whose == null ? null : timetable.currentOrNext(whose, now);
		JSONObject answer = new JSONObject();
		if (lesson != null) {
			if (classId > 0) {
				lesson = timetable.lesson(lesson.curriculum, lesson.week, classId);
			}
			answer.put("curriculum", live(call.data(), lesson, user, now));
		}
		return answer;
	}

	/**
	 * The students of the lesson where.curriculumId, each (User) with his status in it now
	 * (Timetable's numbers); where.status keeps one status (7 = 待签, 6 = 未举手: nobody);
	 * by student number, descending for table.orderType 2; q.users, q.total.
	 */
	static JSONObject lessonStudents(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		JSONObject where = Json.where(call.q);
		Timetable timetable = call.data().timetable();
		Timetable.Lesson lesson = lesson(call.data(), Json.num(where, "curriculumId"));
		long filter = Json.num(where, "status");
		long wanted = filter == FILTER_WAITING ? Timetable.WAITING : filter == FILTER_NO_HAND_UP ? -1 : filter;
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject student : timetable.students(lesson)) {
			int status = timetable.status(Json.num(student, "id"), lesson, now);
			if (filter <= 0 || status == wanted) {
				users.add(call.data().userJson(student).put("status", status));
			}
		}
		JSONObject table = call.q.optJSONObject("table");
		if (Json.num(table, "orderType") == ORDER_DESCENDING) {
			Collections.reverse(users);
		}
		return Json.page(call.q, "users", users);
	}

	/**
	 * Records q.action as the status of student q.id in lesson q.curriculumId. Only the lesson's
	 * teacher or its class's cadre (for his own class), from the start until AFTER_END_MINUTES
	 * after the end; statuses 1, 2, 3 and 5 only, and a student on leave keeps 请假. Staff other
	 * than the lesson's teacher, and its teacher once that time is past, correct a record
	 * instead (HistoryHandlers.correct).
	 */
	JSONObject manualAttendanceSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		Timetable timetable = call.data().timetable();
		Timetable.Lesson named = timetable.lesson(Json.num(call.q, "curriculumId"));
		if (named != null && Json.num(user, "type") != 1 && (Json.num(named.curriculum, "teacherId") != Json.num(user, "id")
				|| LocalDateTime.now().isAfter(named.end.plusMinutes(AFTER_END_MINUTES)))) {
			return HistoryHandlers.correct(call); // staff correcting a record, not taking attendance
		}
		Timetable.Lesson lesson = ownClass(call.data(), lesson(call.data(), Json.num(call.q, "curriculumId")), user);
		requireRecorder(lesson, user);
		LocalDateTime now = LocalDateTime.now();
		if (now.isBefore(lesson.start)) {
			throw new ApiException(ApiException.BAD_REQUEST, "还没有上课，不能手动考勤");
		}
		if (now.isAfter(lesson.end.plusMinutes(AFTER_END_MINUTES))) {
			throw new ApiException(ApiException.BAD_REQUEST, "课已经上完了，不能手动考勤");
		}
		int status = Json.action(call.q);
		if (status == Timetable.LEAVE) {
			throw new ApiException(ApiException.BAD_REQUEST, "请假状态不可以手动改变");
		}
		if (status != Timetable.ABSENT && status != Timetable.LATE && status != Timetable.LEFT_EARLY
				&& status != Timetable.NORMAL) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		long userId = Json.num(call.q, "id");
		if (!attends(timetable, lesson, userId)) {
			throw new ApiException(ApiException.NO_SUCH_USER, "这位同学不在这节课上");
		}
		if (timetable.status(userId, lesson, now) == Timetable.LEAVE) {
			throw new ApiException(ApiException.BAD_REQUEST, "请假状态不可以手动改变");
		}
		timetable.setStatus(userId, lesson, status);
		return new JSONObject();
	}

	/**
	 * action 4: every student of lesson q.curriculumId still 待签 becomes 正常. Only the lesson's
	 * teacher or its class's cadre, while the lesson runs.
	 */
	JSONObject signEveryone(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		Timetable timetable = call.data().timetable();
		Timetable.Lesson lesson = ownClass(call.data(), lesson(call.data(), Json.num(call.q, "curriculumId")), user);
		requireRecorder(lesson, user);
		LocalDateTime now = LocalDateTime.now();
		if (now.isBefore(lesson.start)) {
			throw new ApiException(ApiException.BAD_REQUEST, "还没有上课，不能全部签到");
		}
		if (now.isAfter(lesson.end)) {
			throw new ApiException(ApiException.BAD_REQUEST, "课已经上完了，不能全部签到");
		}
		for (JSONObject student : timetable.students(lesson)) {
			long id = Json.num(student, "id");
			if (timetable.status(id, lesson, now) == Timetable.WAITING) {
				timetable.setStatus(id, lesson, Timetable.NORMAL);
			}
		}
		return new JSONObject();
	}

	/**
	 * A student's problem report about lesson q.curriculumId: q.action the problem (1..4), kept in
	 * "reports" {id, userId, curriculumId (the timetable entry), week, classIndex (the period that
	 * counts now), errorType, timestamp}. Only the lesson's own students.
	 */
	JSONObject reportSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		Timetable timetable = call.data().timetable();
		Timetable.Lesson lesson = lesson(call.data(), Json.num(call.q, "curriculumId"));
		int errorType = Json.action(call.q);
		if (errorType < 1 || errorType > LAST_ERROR_TYPE) {
			throw new ApiException(ApiException.BAD_REQUEST, "请选择需要反馈的问题");
		}
		if (!attends(timetable, lesson, Json.num(user, "id"))) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有这节课的同学可以反馈");
		}
		List<JSONObject> reports = call.data().table("reports");
		long id = 0;
		for (JSONObject row : reports) {
			id = Math.max(id, Json.num(row, "id"));
		}
		LocalDateTime now = LocalDateTime.now();
		reports.add(new JSONObject().put("id", id + 1).put("userId", Json.num(user, "id"))
				.put("curriculumId", lesson.curriculumId()).put("week", lesson.week)
				.put("classIndex", timetable.countingIndex(lesson, now)).put("errorType", errorType)
				.put("timestamp", now.format(Timetable.DATE_TIME)));
		return new JSONObject();
	}

	/**
	 * The problem reports by the students of where.classId, else about the lessons of
	 * where.subjectId, else about the lessons the caller takes part in; newest first, as Report
	 * {id, name and imagePath of the reporter, timestamp, errorType, classIndex, type = the
	 * reporter's status in that period}; q.reports, q.total.
	 */
	JSONObject reportList(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		JSONObject where = Json.where(call.q);
		long classId = Json.num(where, "classId");
		long subjectId = Json.num(where, "subjectId");
		SchoolData data = call.data();
		Timetable timetable = data.timetable();
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> reports = new ArrayList<JSONObject>();
		for (JSONObject row : data.table("reports")) {
			JSONObject entry = data.find("curriculums", Json.num(row, "curriculumId"));
			JSONObject reporter = data.user(Json.num(row, "userId"));
			if (entry == null || reporter == null) {
				continue;
			}
			boolean shown = classId > 0 ? Json.num(reporter, "classId") == classId
					: subjectId > 0 ? Json.num(entry, "subjectId") == subjectId : timetable.takesPart(user, entry);
			if (!shown) {
				continue;
			}
			Timetable.Lesson lesson = timetable.lesson(entry, (int) Json.num(row, "week"), 0);
			int index = (int) Json.num(row, "classIndex");
			reports.add(new JSONObject().put("id", Json.num(row, "id")).put("name", Json.str(reporter, "name"))
					.put("imagePath", Json.str(reporter, "imagePath")).put("timestamp", Json.str(row, "timestamp"))
					.put("errorType", Json.num(row, "errorType")).put("classIndex", index)
					.put("type", timetable.status(Json.num(reporter, "id"), lesson, index, now)));
		}
		reports.sort((a, b) -> Json.str(b, "timestamp").compareTo(Json.str(a, "timestamp")));
		return Json.page(call.q, "reports", reports);
	}

	/**
	 * action 2: the caller's lessons on weekday q.week of semester week q.weekIndex (this week
	 * when not given) that hold period q.classIndex: the first required one in "curriculum", the
	 * first elective in "electiveCurriculum" (HomeHandlers' form).
	 */
	JSONObject curriculumDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		Timetable timetable = call.data().timetable();
		LocalDateTime now = LocalDateTime.now();
		int weekIndex = (int) Json.num(call.q, "weekIndex");
		LocalDate date = timetable.dateOf(weekIndex > 0 ? weekIndex : timetable.weekOf(now.toLocalDate()),
				(int) Json.num(call.q, "week"));
		long classIndex = Json.num(call.q, "classIndex");
		JSONObject answer = new JSONObject();
		for (Timetable.Lesson lesson : timetable.lessonsOf(user, date)) {
			String key = Json.num(lesson.curriculum, "type") == ELECTIVE ? "electiveCurriculum" : "curriculum";
			if (!answer.has(key) && lesson.indexes().contains((int) classIndex)) {
				answer.put(key, HomeHandlers.curriculum(call.data(), lesson, user, now));
			}
		}
		return answer;
	}

	/**
	 * The caller's classes (those he instructs, and those he teaches; a leader's: every class)
	 * that have a lesson on now, named like where.searchKey, narrowed to where.facultyId's,
	 * where.instructorId's and those in where.teacherId's lesson, with the counts of that lesson
	 * (statClass: those present), its rate (正常 and 迟到 over all) as attendance and its cadre's
	 * name as attendanceOfficer; by attendance, descending for table.orderType 2; q.classes, q.total.
	 */
	JSONObject liveClasses(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		SchoolData data = call.data();
		Timetable timetable = data.timetable();
		long userId = Json.num(user, "id");
		JSONObject where = Json.where(call.q);
		String searchKey = Json.str(where, "searchKey");
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> classes = new ArrayList<JSONObject>();
		for (JSONObject clazz : data.table("classes")) {
			long classId = Json.num(clazz, "id");
			boolean mine = Json.num(clazz, "instructorId") == userId || Messages.isLeader(Json.num(user, "type"));
			for (JSONObject entry : data.table("curriculums")) {
				mine |= Json.num(entry, "teacherId") == userId && Messages.ids(entry, "classIds").contains(classId);
			}
			Timetable.Lesson lesson = timetable.currentOrNext(asStudentOf(classId), now);
			if (!mine || !Json.str(clazz, "name").contains(searchKey) || lesson == null || !lesson.isOn(now)
					|| !matches(where, "facultyId", clazz) || !matches(where, "instructorId", clazz)
					|| !matches(where, "teacherId", lesson.curriculum)) {
				continue;
			}
			int[] counts = timetable.counts(timetable.lesson(lesson.curriculum, lesson.week, classId), now);
			JSONObject row = HomeHandlers.counts(new JSONObject(), counts).put("id", classId)
					.put("name", Json.str(clazz, "name")).put("statClass", counts[Timetable.NORMAL] + counts[Timetable.LATE])
					.put("attendanceOfficer", ContactHandlers.cadreName(data, classId));
			classes.add(row.put("attendance", Timetable.rate(counts[Timetable.NORMAL] + counts[Timetable.LATE],
					(int) Json.num(row, "totalStudent"))));
		}
		boolean ascending = Json.num(call.q.optJSONObject("table"), "orderType") != ORDER_DESCENDING;
		classes.sort((a, b) -> (ascending ? 1 : -1)
				* Double.compare(a.optDouble("attendance"), b.optDouble("attendance")));
		return Json.page(call.q, "classes", classes);
	}

	// ---------------------------------------------------------------------------------------

	/** The lesson a lesson id names, or NO_SUCH_USER-coded "没有这节课". */
	private static Timetable.Lesson lesson(SchoolData data, long id) throws ApiException {
		Timetable.Lesson lesson = id > 0 ? data.timetable().lesson(id) : null;
		if (lesson == null) {
			throw new ApiException(ApiException.NO_SUCH_USER, "没有这节课");
		}
		return lesson;
	}

	/** A student's view of a lesson held for several classes: his own class's. */
	private static Timetable.Lesson ownClass(SchoolData data, Timetable.Lesson lesson, JSONObject user) {
		long classId = Json.num(user, "classId");
		if (Json.num(user, "type") == 1 && lesson.classId <= 0 && classId > 0) {
			return data.timetable().lesson(lesson.curriculum, lesson.week, classId);
		}
		return lesson;
	}

	/** Only the lesson's teacher, or the cadre of a class it is held for, records attendance. */
	private static void requireRecorder(Timetable.Lesson lesson, JSONObject user) throws ApiException {
		boolean allowed = Json.num(user, "type") == 1
				? Json.num(user, "role") == ROLE_CADRE && lesson.classIds().contains(Json.num(user, "classId"))
				: Json.num(lesson.curriculum, "teacherId") == Json.num(user, "id");
		if (!allowed) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有这节课的考勤干部或任课老师可以考勤");
		}
	}

	private static boolean attends(Timetable timetable, Timetable.Lesson lesson, long userId) {
		for (JSONObject student : timetable.students(lesson)) {
			if (Json.num(student, "id") == userId) {
				return true;
			}
		}
		return false;
	}

	/** Whether the row has the id where.key names (where.key not given: any). */
	private static boolean matches(JSONObject where, String key, JSONObject row) {
		return Json.num(where, key) <= 0 || Json.num(row, key) == Json.num(where, key);
	}

	/** A student row of the class, whose lessons are the class's (for Timetable.currentOrNext). */
	private static JSONObject asStudentOf(long classId) throws JSONException {
		return new JSONObject().put("type", 1).put("classId", classId);
	}

	/** A lesson as HomeHandlers builds it, with its period tabs (ids) and isAllSign. */
	private static JSONObject live(SchoolData data, Timetable.Lesson lesson, JSONObject user, LocalDateTime now)
			throws JSONException {
		JSONObject json = HomeHandlers.curriculum(data, lesson, user, now);
		json.put("ids", new JSONArray().put(lesson.id));
		return json.put("isAllSign", data.timetable().counts(lesson, now)[Timetable.WAITING] == 0 ? 1 : 0);
	}
}
