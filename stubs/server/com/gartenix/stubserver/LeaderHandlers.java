package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The school leader's lists: the real-time and history overview (FacultyList action 2,
 * TeacherAttendanceList), the drill-downs of the day / week / month charts
 * (DepartmentAttendanceList, TeacherTimeAttendanceList, SectionAttendanceList action 3) and the
 * search (SearchList action 1).
 * <p>
 * Figures in real time (timeType 1) are those of the lessons on now, as ClassAttendanceList of
 * now counts them: present (正常, 迟到) over the lessons' students; every other figure is
 * HistoryHandlers': present over expected periods that are over (timeType 5: by the end of
 * yesterday), over the lessons of the caller's scope (HistoryHandlers.Scope).
 */
public class LeaderHandlers {
	/** timeType of the real-time lists; 5 (HistoryHandlers.UNTIL_YESTERDAY) is history. */
	private static final int TIME_TYPE_NOW = 1;
	/** where.type of TeacherTimeAttendanceList: 1 teachers (专业老师), 2 instructors (辅导员). */
	private static final int TEACHERS = 1;
	/** Item.type of SearchList's results. */
	private static final int ITEM_STUDENT = 1;
	private static final int ITEM_TEACHER = 2;
	private static final int ITEM_CLASS = 3;
	private static final int ITEM_FACULTY = 4;
	private static final int ITEM_INSTRUCTOR = 5;
	/** SearchList's where.queryType for the real-time screen (1 history). */
	private static final int QUERY_REALTIME = 2;

	private final SchoolServer server;

	public LeaderHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("FacultyList", 2, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return facultyList(call);
			}
		});
		server.register("TeacherAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return teacherAttendanceList(call);
			}
		});
		server.register("DepartmentAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return departmentAttendanceList(call);
			}
		});
		server.register("TeacherTimeAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return teacherTimeAttendanceList(call);
			}
		});
		server.register("SectionAttendanceList", 3, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return sectionList(call);
			}
		});
		server.register("SearchList", 1, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return searchList(call);
			}
		});
	}

	// ---- figures ----

	/** The faculty's classes. */
	private static HistoryHandlers.Filter ofFaculty(SchoolData data, long facultyId) {
		return (entry, classId) -> Json.num(data.find("classes", classId), "facultyId") == facultyId;
	}

	/** The lessons a teacher gives (teacher) or his classes attend (instructor). */
	private static HistoryHandlers.Filter ofStaff(SchoolData data, long userId, boolean teacher) {
		return teacher ? (entry, classId) -> Json.num(entry, "teacherId") == userId
				: (entry, classId) -> Json.num(data.find("classes", classId), "instructorId") == userId;
	}

	/**
	 * In real time: the attendance of the scope's lessons on now that pass the filter (one a
	 * class), each student's status in it now; null when none is on.
	 */
	private static Float now(ApiCall call, HistoryHandlers.Scope scope, HistoryHandlers.Filter filter) {
		Timetable timetable = call.data().timetable();
		LocalDateTime now = LocalDateTime.now();
		int total = 0;
		int present = 0;
		boolean any = false;
		for (Timetable.Lesson lesson : scope.lessons(now.toLocalDate(), now.toLocalDate(), filter)) {
			if (lesson.isOn(now)) {
				int[] counts = timetable.counts(lesson, now);
				any = true;
				present += counts[Timetable.LATE] + counts[Timetable.NORMAL];
				total += timetable.students(lesson).size();
			}
		}
		return any ? Timetable.rate(present, total) : null;
	}

	/** The figures of the scope's lessons from first to last that pass the filter, up to until. */
	private static HistoryHandlers.Figures figures(HistoryHandlers.Scope scope, LocalDate first, LocalDate last,
			LocalDateTime until, HistoryHandlers.Filter filter) {
		HistoryHandlers.Figures figures = new HistoryHandlers.Figures();
		for (Timetable.Lesson lesson : scope.lessons(first, last, filter)) {
			figures.add(scope, lesson, until);
		}
		return figures;
	}

	/** The attendance of the semester up to until. */
	private static Float past(ApiCall call, HistoryHandlers.Scope scope, LocalDateTime until,
			HistoryHandlers.Filter filter) {
		return figures(scope, call.data().timetable().semesterStart(), until.toLocalDate(), until, filter).rate();
	}

	/** Now, or the start of today for timeType 5. */
	private static LocalDateTime until(long timeType) {
		LocalDateTime now = LocalDateTime.now();
		return timeType == HistoryHandlers.UNTIL_YESTERDAY ? now.toLocalDate().atStartOfDay() : now;
	}

	private static List<JSONObject> staff(SchoolData data, boolean teachers) {
		List<JSONObject> staff = new ArrayList<JSONObject>();
		for (JSONObject user : data.table("users")) {
			long type = Json.num(user, "type");
			if (teachers ? Messages.isTeacher(type) : Messages.isInstructor(type)) {
				staff.add(user);
			}
		}
		return staff;
	}

	/** A staff member as the teacher lists show him (Teacher: number = job id) with his attendance. */
	private static JSONObject staffRow(SchoolData data, JSONObject user, float attendance) throws JSONException {
		return data.userJson(user).put("number", Json.str(user, "jobId")).put("attendance", attendance);
	}

	// ---- the overview ----

	/**
	 * action 2 (RealtimeListLeaderActivity's 院系 tab): the faculties named like where.searchKey
	 * with their attendance: q.timeType 1 those with a class in a lesson now, over those lessons;
	 * else every faculty over the semester (timeType 5: up to the end of yesterday). facultys {id,
	 * name, attendance}, by q.table.orderType, paged.
	 */
	JSONObject facultyList(ApiCall call) throws ApiException, JSONException {
		HistoryHandlers.Scope scope = HistoryHandlers.Scope.of(call.data(), call.requireUser());
		long timeType = Json.num(call.q, "timeType");
		String key = Json.str(Json.where(call.q), "searchKey");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject faculty : call.data().table("faculties")) {
			HistoryHandlers.Filter filter = ofFaculty(call.data(), Json.num(faculty, "id"));
			Float rate = timeType == TIME_TYPE_NOW ? now(call, scope, filter) : past(call, scope, until(timeType), filter);
			if (rate != null && Json.str(faculty, "name").contains(key)) {
				rows.add(new JSONObject().put("id", Json.num(faculty, "id")).put("name", Json.str(faculty, "name"))
						.put("attendance", rate));
			}
		}
		HistoryHandlers.sort(call.q, rows);
		return Json.page(call.q, "facultys", rows);
	}

	/**
	 * action 1 the teachers (types 2, 5, 6, 8), action 2 the instructors (3, 5, 7, 8), each with
	 * the attendance of the lessons he gives / his classes attend: where.timeType 1 those with
	 * such a lesson now, over those lessons; else all of them over the semester (timeType 5: up to
	 * the end of yesterday). users (as UserDetails) with attendance, by q.table.orderType, paged.
	 */
	JSONObject teacherAttendanceList(ApiCall call) throws ApiException, JSONException {
		HistoryHandlers.Scope scope = HistoryHandlers.Scope.of(call.data(), call.requireUser());
		int action = Json.action(call.q);
		if (action != 1 && action != 2) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		long timeType = Json.num(Json.where(call.q), "timeType");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject user : staff(call.data(), action == 1)) {
			HistoryHandlers.Filter filter = ofStaff(call.data(), Json.num(user, "id"), action == 1);
			Float rate = timeType == TIME_TYPE_NOW ? now(call, scope, filter) : past(call, scope, until(timeType), filter);
			if (rate != null) {
				rows.add(call.data().userJson(user).put("attendance", rate));
			}
		}
		HistoryHandlers.sort(call.q, rows);
		return Json.page(call.q, "users", rows);
	}

	// ---- the charts' drill-downs ----

	/**
	 * Every faculty with its attendance in the period (action 1 the day, 2 the semester week, 3
	 * the month where.time; see HistoryHandlers.period) up to now: departments {id (the faculty),
	 * name, attendance, realStudent (present periods)}, by q.table.orderType, paged.
	 */
	JSONObject departmentAttendanceList(ApiCall call) throws ApiException, JSONException {
		HistoryHandlers.Scope scope = HistoryHandlers.Scope.of(call.data(), call.requireUser());
		LocalDate[] days = HistoryHandlers.period(call.data().timetable(), Json.action(call.q),
				Json.str(Json.where(call.q), "time"));
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject faculty : call.data().table("faculties")) {
			HistoryHandlers.Figures figures = figures(scope, days[0], days[1], now,
					ofFaculty(call.data(), Json.num(faculty, "id")));
			rows.add(new JSONObject().put("id", Json.num(faculty, "id")).put("name", Json.str(faculty, "name"))
					.put("attendance", figures.rate()).put("realStudent", figures.present()));
		}
		HistoryHandlers.sort(call.q, rows);
		return Json.page(call.q, "departments", rows);
	}

	/**
	 * The teachers (where.type 1) or instructors (2) with the attendance of their lessons up to
	 * now: action 1 those with a lesson holding period where.section on the day where.time that
	 * has begun, over those lessons; actions 2 / 3 all of them over the week / month where.time.
	 * teachers {id, name, number (job id), department, imagePath, attendance}, by
	 * q.table.orderType, paged.
	 */
	JSONObject teacherTimeAttendanceList(ApiCall call) throws ApiException, JSONException {
		HistoryHandlers.Scope scope = HistoryHandlers.Scope.of(call.data(), call.requireUser());
		Timetable timetable = call.data().timetable();
		JSONObject where = Json.where(call.q);
		int action = Json.action(call.q);
		boolean teachers = Json.num(where, "type") == TEACHERS;
		LocalDate[] days = HistoryHandlers.period(timetable, action, Json.str(where, "time"));
		LocalDateTime now = LocalDateTime.now();
		int section = (int) Json.num(where, "section");
		boolean begun = action != 1 || !timetable.periodStart(days[0], section).isAfter(now);
		HistoryHandlers.Filter inSection = (entry, classId) -> action != 1 || (begun && Timetable.holds(entry, section));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject user : staff(call.data(), teachers)) {
			HistoryHandlers.Filter own = ofStaff(call.data(), Json.num(user, "id"), teachers);
			HistoryHandlers.Filter filter = (entry, classId) -> inSection.test(entry, classId) && own.test(entry, classId);
			if (action == 1 && scope.lessons(days[0], days[1], filter).isEmpty()) {
				continue;
			}
			rows.add(staffRow(call.data(), user, figures(scope, days[0], days[1], now, filter).rate()));
		}
		HistoryHandlers.sort(call.q, rows);
		return Json.page(call.q, "teachers", rows);
	}

	/**
	 * action 3: the periods of the day where.time that have begun and that lessons hold, each with
	 * those lessons' figures (whole lessons, periods over by now): sections {id, section,
	 * totalSquad (classes in lessons), totalTeacher (teachers giving them), attendance,
	 * realStudent}, by q.table.orderType (else by period), paged.
	 */
	JSONObject sectionList(ApiCall call) throws ApiException, JSONException {
		HistoryHandlers.Scope scope = HistoryHandlers.Scope.of(call.data(), call.requireUser());
		Timetable timetable = call.data().timetable();
		LocalDate day = HistoryHandlers.period(timetable, 1, Json.str(Json.where(call.q), "time"))[0];
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject time : call.data().table("classTimes")) {
			int section = (int) Json.num(time, "index");
			if (timetable.periodStart(day, section).isAfter(now)) {
				continue;
			}
			List<Timetable.Lesson> lessons = scope.lessons(day, day, (entry, classId) -> Timetable.holds(entry, section));
			Set<Long> teachers = new LinkedHashSet<Long>();
			HistoryHandlers.Figures figures = new HistoryHandlers.Figures();
			for (Timetable.Lesson lesson : lessons) {
				teachers.add(Json.num(lesson.curriculum, "teacherId"));
				figures.add(scope, lesson, now);
			}
			if (!lessons.isEmpty()) {
				rows.add(new JSONObject().put("id", section).put("section", section).put("totalSquad", lessons.size())
						.put("totalTeacher", teachers.size()).put("attendance", figures.rate())
						.put("realStudent", figures.present()));
			}
		}
		HistoryHandlers.sort(call.q, rows);
		return Json.page(call.q, "sections", rows);
	}

	// ---- search ----

	/**
	 * action 1 (a leader's search): the students (by name or student number), teachers, classes,
	 * faculties and instructors (by name or job number) whose name holds where.searchKey, as items
	 * {id, name, type (1 student, 2 teacher, 3 class, 4 faculty, 5 instructor; a teacher who also
	 * instructs comes as both), number, imagePath, attendance (over the semester: up to now for
	 * where.queryType 2, the real-time screen's, else up to the end of yesterday)}; none without a
	 * key. Paged.
	 */
	JSONObject searchList(ApiCall call) throws ApiException, JSONException {
		HistoryHandlers.Scope scope = HistoryHandlers.Scope.of(call.data(), call.requireUser());
		if (scope.kind != HistoryHandlers.Scope.LEADER) {
			throw new ApiException(ApiException.NO_SUCH_USER, "无权查看");
		}
		SchoolData data = call.data();
		JSONObject where = Json.where(call.q);
		String key = Json.str(where, "searchKey");
		LocalDateTime until = until(Json.num(where, "queryType") == QUERY_REALTIME ? TIME_TYPE_NOW
				: HistoryHandlers.UNTIL_YESTERDAY);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject user : data.table("users")) {
			long type = Json.num(user, "type");
			long id = Json.num(user, "id");
			String number = Json.str(user, type == 1 ? "studentId" : "jobId");
			if (key.isEmpty() || !(Json.str(user, "name").contains(key) || number.contains(key))) {
				continue;
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (type == 1) {
				HistoryHandlers.Figures figures = new HistoryHandlers.Figures();
				for (Timetable.Lesson lesson : scope.lessons(until.toLocalDate(),
						(entry, classId) -> classId == Json.num(user, "classId"))) {
					figures.add(data.timetable(), id, lesson, until);
				}
				found.add(item(id, Json.str(user, "name"), ITEM_STUDENT, figures.rate()));
			}
			if (Messages.isTeacher(type)) {
				found.add(item(id, Json.str(user, "name"), ITEM_TEACHER, past(call, scope, until, ofStaff(data, id, true))));
			}
			if (Messages.isInstructor(type)) {
				found.add(item(id, Json.str(user, "name"), ITEM_INSTRUCTOR, past(call, scope, until, ofStaff(data, id, false))));
			}
			for (JSONObject item : found) {
				items.add(item.put("number", number).put("imagePath", Json.str(user, "imagePath")));
			}
		}
		for (JSONObject clazz : data.table("classes")) {
			long id = Json.num(clazz, "id");
			if (!key.isEmpty() && Json.str(clazz, "name").contains(key)) {
				items.add(item(id, Json.str(clazz, "name"), ITEM_CLASS,
						past(call, scope, until, (entry, classId) -> classId == id)));
			}
		}
		for (JSONObject faculty : data.table("faculties")) {
			long id = Json.num(faculty, "id");
			if (!key.isEmpty() && Json.str(faculty, "name").contains(key)) {
				items.add(item(id, Json.str(faculty, "name"), ITEM_FACULTY,
						past(call, scope, until, ofFaculty(data, id))));
			}
		}
		return Json.page(call.q, "items", items);
	}

	private static JSONObject item(long id, String name, int type, double attendance) throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("type", type).put("attendance", attendance);
	}
}
