package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Attendance history for teachers, instructors, leaders and a student's own record:
 * AttendanceChartList, TeacherSubjectList, SquadAttendanceList, SectionAttendanceList (actions 1
 * teacher, 2 instructor), ClassmateSectionAttendanceList, StudentTimeAttendanceList,
 * AttendanceList, AttendanceDataList, ClassAttendanceList (history),
 * ClassmateList action 2 ({@link #students}), ManualAttendanceSubmit on a past lesson
 * ({@link #correct}), and the figures of ClassList's rows ({@link #classRow}).
 * <p>
 * Who sees what is one rule, {@link Scope}. Figures count the periods that are over: a rate is
 * present (正常 or 迟到) over expected (every status but 待签), see Timetable.rate.
 */
public class HistoryHandlers {
	/** Days a page of the day chart holds (the app pages back through it with where.startTime). */
	static final int CHART_DAYS = 7;
	/** ClassAttendanceList / ClassList timeType of the history lists: up to the end of yesterday. */
	static final int UNTIL_YESTERDAY = 5;
	/** Table.orderType: 1 ascending, 2 descending (BaseListActivity.SORT_ASC / SORT_DESC). */
	private static final int ASCENDING = 1;
	private static final int DESCENDING = 2;
	/** Curriculum type of an elective; Curriculum.isRequired 1 required, 2 elective. */
	private static final int ELECTIVE = 2;

	private final SchoolServer server;

	public HistoryHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("AttendanceChartList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return attendanceChartList(call);
			}
		});
		server.register("TeacherSubjectList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return teacherSubjectList(call);
			}
		});
		server.register("SquadAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return squadAttendanceList(call);
			}
		});
		for (int action = 1; action <= 2; action++) {
			server.register("SectionAttendanceList", action, true, new ApiHandler() {
				@Override
				public JSONObject handle(ApiCall call) throws ApiException, JSONException {
					return sectionAttendanceList(call);
				}
			});
		}
		server.register("ClassmateSectionAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return classmateSectionAttendanceList(call);
			}
		});
		server.register("StudentTimeAttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return studentTimeAttendanceList(call);
			}
		});
		server.register("AttendanceList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return attendanceList(call);
			}
		});
		server.register("AttendanceDataList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return attendanceDataList(call);
			}
		});
	}

	// ---- who sees what ----

	/**
	 * The lessons and students a user's attendance screens cover, tested in the app's order
	 * (group A, then C, then B): a leader (types 4, 6, 7, 8) every class in every lesson; an
	 * instructor (3, 5) every lesson of the classes he instructs (classes.instructorId); a teacher
	 * (2) the lessons of his own timetable entries, for each of their classes; a student his own
	 * class's lessons, and of its students himself only.
	 */
	public static final class Scope {
		static final int NONE = 0;
		static final int LEADER = 1;
		static final int INSTRUCTOR = 2;
		static final int TEACHER = 3;
		static final int STUDENT = 4;

		private final SchoolData data;
		final JSONObject user;
		final long userId;
		final int kind;

		private Scope(SchoolData data, JSONObject user) {
			this.data = data;
			this.user = user;
			this.userId = Json.num(user, "id");
			long type = Json.num(user, "type");
			kind = type == 1 ? STUDENT : Messages.isLeader(type) ? LEADER : Messages.isInstructor(type) ? INSTRUCTOR
					: Messages.isTeacher(type) ? TEACHER : NONE;
		}

		public static Scope of(SchoolData data, JSONObject user) {
			return new Scope(data, user);
		}

		/** Whether the class's students in the lessons of the timetable entry are covered. */
		public boolean covers(JSONObject entry, long classId) {
			switch (kind) {
			case LEADER:
				return true;
			case INSTRUCTOR:
				return Json.num(data.find("classes", classId), "instructorId") == userId;
			case TEACHER:
				return Json.num(entry, "teacherId") == userId;
			case STUDENT:
				return Json.num(user, "classId") == classId;
			default:
				return false;
			}
		}

		/** Whether any lesson of the class is covered (a leader's and an instructor's classes also when they have none). */
		public boolean coversClass(long classId) {
			JSONObject clazz = data.find("classes", classId);
			if (clazz == null) {
				return false;
			}
			if (kind == LEADER || (kind == INSTRUCTOR && Json.num(clazz, "instructorId") == userId)) {
				return true;
			}
			for (JSONObject entry : data.table("curriculums")) {
				if (Messages.ids(entry, "classIds").contains(classId) && covers(entry, classId)) {
					return true;
				}
			}
			return false;
		}

		/** Whether the student's record is in view: his own, or a student of a covered class. */
		public boolean seesStudent(JSONObject student) {
			if (kind == STUDENT) {
				return Json.num(student, "id") == userId;
			}
			return coversClass(Json.num(student, "classId"));
		}

		/** The students of a class this scope counts. */
		public List<JSONObject> students(long classId) {
			List<JSONObject> students = new ArrayList<JSONObject>(data.timetable().studentsOfClass(classId));
			if (kind == STUDENT) {
				students.removeIf(s -> Json.num(s, "id") != userId);
			}
			return students;
		}

		/**
		 * The covered lessons held from first to last, one per class (each with that class's
		 * lesson id), of the entries and classes that also pass the filter, in order.
		 */
		public List<Timetable.Lesson> lessons(LocalDate first, LocalDate last, Filter filter) {
			Timetable timetable = data.timetable();
			List<Timetable.Lesson> lessons = new ArrayList<Timetable.Lesson>();
			for (Timetable.Lesson lesson : timetable.lessonsBetween(first, last, c -> true)) {
				for (long classId : lesson.classIds()) {
					if (covers(lesson.curriculum, classId) && filter.test(lesson.curriculum, classId)) {
						lessons.add(timetable.lesson(lesson.curriculum, lesson.week, classId));
					}
				}
			}
			return lessons;
		}

		/** The covered lessons of the semester up to the date. */
		public List<Timetable.Lesson> lessons(LocalDate last, Filter filter) {
			return lessons(data.timetable().semesterStart(), last, filter);
		}
	}

	/** A test on a timetable entry and one of its classes. */
	public interface Filter {
		boolean test(JSONObject entry, long classId);

		Filter ALL = (entry, classId) -> true;
	}

	// ---- figures ----

	/** Counts by status (index 1..6) of periods that are over, and the rate they give. */
	static final class Figures {
		final int[] counts = new int[7];

		/** Adds the student's periods of the lesson that are over by until. */
		Figures add(Timetable timetable, long userId, Timetable.Lesson lesson, LocalDateTime until) {
			for (int index : lesson.indexes()) {
				if (!timetable.periodEnd(lesson.date, index).isAfter(until)) {
					counts[timetable.status(userId, lesson, index, until)]++;
				}
			}
			return this;
		}

		/** Adds every counted student of the lesson's class. */
		Figures add(Scope scope, Timetable.Lesson lesson, LocalDateTime until) {
			for (JSONObject student : scope.students(lesson.classId)) {
				add(scope.data.timetable(), Json.num(student, "id"), lesson, until);
			}
			return this;
		}

		Figures add(Figures other) {
			for (int i = 0; i < counts.length; i++) {
				counts[i] += other.counts[i];
			}
			return this;
		}

		int present() {
			return counts[Timetable.LATE] + counts[Timetable.NORMAL];
		}

		int expected() {
			return counts[Timetable.ABSENT] + counts[Timetable.LATE] + counts[Timetable.LEFT_EARLY]
					+ counts[Timetable.LEAVE] + counts[Timetable.NORMAL];
		}

		float rate() {
			return Timetable.rate(present(), expected());
		}
	}

	/**
	 * A student's status in a lesson as a whole, as the lesson grids show it: that of his first
	 * period over by until that is not 正常, else 正常; 待签 while none is over.
	 */
	static int lessonStatus(Timetable timetable, long userId, Timetable.Lesson lesson, LocalDateTime until) {
		int status = Timetable.WAITING;
		for (int index : lesson.indexes()) {
			if (timetable.periodEnd(lesson.date, index).isAfter(until)) {
				break;
			}
			status = timetable.status(userId, lesson, index, until);
			if (status != Timetable.NORMAL) {
				return status;
			}
		}
		return status;
	}

	/** Where history figures end: timeType 5 at the start of today, else now. */
	static LocalDateTime until(JSONObject where, LocalDateTime now) {
		return Json.num(where, "timeType") == UNTIL_YESTERDAY ? now.toLocalDate().atStartOfDay() : now;
	}

	/**
	 * The days of a period: action 1 the day where.time ("yyyy-MM-dd"), 2 the semester week
	 * where.time, 3 the month where.time ("yyyy-MM" or "yyyy-M").
	 */
	static LocalDate[] period(Timetable timetable, int action, String time) throws ApiException {
		try {
			switch (action) {
			case 1:
				LocalDate day = LocalDate.parse(time, Timetable.DATE);
				return new LocalDate[] {day, day};
			case 2:
				int week = Integer.parseInt(time);
				return new LocalDate[] {timetable.dateOf(week, 1), timetable.dateOf(week, 7)};
			case 3:
				YearMonth month = month(time);
				return new LocalDate[] {month.atDay(1), month.atEndOfMonth()};
			default:
				throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
			}
		} catch (DateTimeParseException | NumberFormatException e) {
			throw new ApiException(ApiException.BAD_REQUEST, "时间格式错误");
		}
	}

	/** "yyyy-MM" or "yyyy-M" (IndividualAttendanceDetailActivity does not pad the month). */
	static YearMonth month(String time) {
		String[] parts = time.split("-");
		if (parts.length != 2) {
			throw new DateTimeParseException("not a month", time, 0);
		}
		return YearMonth.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
	}

	/** Sorts rows by their attendance as q.table.orderType asks (1 ascending, 2 descending; else as they are). */
	static void sort(JSONObject q, List<JSONObject> rows) {
		long order = Json.num(q.optJSONObject("table"), "orderType");
		Comparator<JSONObject> byRate = Comparator.comparingDouble(row -> row.optDouble("attendance", 0));
		if (order == ASCENDING) {
			rows.sort(byRate);
		} else if (order == DESCENDING) {
			rows.sort(byRate.reversed());
		}
	}

	private static ApiException notYours() {
		return new ApiException(ApiException.NO_SUCH_USER, "无权查看");
	}

	// ---- charts ----

	/**
	 * The chart of the caller's scope (action 1 by day, 2 by semester week, 3 by month) from the
	 * semester start to now: items {timestamp (the date, the week number, "yyyy-MM"),
	 * attendance}, each period that has counted periods, in order; by day a page of CHART_DAYS
	 * days, page where.startTime (1 = the latest days). averageAttendance = the rate of the items'
	 * periods together.
	 */
	JSONObject attendanceChartList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		Timetable timetable = call.data().timetable();
		int action = Json.action(call.q);
		if (action < 1 || action > 3) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		LocalDateTime now = LocalDateTime.now();
		Map<String, Figures> points = new LinkedHashMap<String, Figures>();
		for (Timetable.Lesson lesson : scope.lessons(now.toLocalDate(), Filter.ALL)) {
			String key = action == 1 ? lesson.date.format(Timetable.DATE)
					: action == 2 ? String.valueOf(lesson.week) : YearMonth.from(lesson.date).toString();
			Figures figures = new Figures().add(scope, lesson, now);
			if (figures.expected() > 0) {
				points.computeIfAbsent(key, k -> new Figures()).add(figures);
			}
		}
		List<String> keys = new ArrayList<String>(points.keySet());
		if (action == 1) {
			long page = Math.max(1, Json.num(Json.where(call.q), "startTime"));
			int to = (int) Math.max(0, keys.size() - (page - 1) * CHART_DAYS);
			keys = keys.subList((int) Math.max(0, to - CHART_DAYS), to);
		}
		Figures all = new Figures();
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String key : keys) {
			all.add(points.get(key));
			items.add(new JSONObject().put("timestamp", key).put("attendance", points.get(key).rate()));
		}
		return new JSONObject().put("items", Json.wrapList("items", items)).put("total", items.size())
				.put("averageAttendance", all.rate());
	}

	/**
	 * The subjects the caller teaches (his timetable entries), each with the rate of his lessons
	 * of it this semester up to now as text: subjects {id (subject id), name, attendance}.
	 */
	JSONObject teacherSubjectList(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		long teacherId = Json.num(user, "id");
		Scope school = leaderScope(call.data());
		LocalDateTime now = LocalDateTime.now();
		Map<Long, Figures> subjects = new LinkedHashMap<Long, Figures>();
		for (JSONObject entry : call.data().table("curriculums")) {
			if (Json.num(entry, "teacherId") == teacherId) {
				subjects.put(Json.num(entry, "subjectId"), new Figures());
			}
		}
		for (Timetable.Lesson lesson : school.lessons(now.toLocalDate(),
				(entry, classId) -> Json.num(entry, "teacherId") == teacherId)) {
			subjects.get(Json.num(lesson.curriculum, "subjectId")).add(school, lesson, now);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<Long, Figures> subject : subjects.entrySet()) {
			rows.add(new JSONObject().put("id", subject.getKey())
					.put("name", Json.str(call.data().find("subjects", subject.getKey()), "name"))
					.put("attendance", String.valueOf(subject.getValue().rate())));
		}
		return Json.page(call.q, "subjects", rows);
	}

	/**
	 * The classes of the caller's scope (narrowed to where.instructorId's classes, to faculty
	 * where.departmentId's, to where.teacherId's lessons, to the lessons holding period
	 * where.section) with their figures in the period (action and where.time, see
	 * {@link #period}): squads {id (class id), name, attendance, totalStudent, realStudent (present
	 * periods), normalAttend (students with every period 正常)}, by q.table.orderType.
	 */
	JSONObject squadAttendanceList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		JSONObject where = Json.where(call.q);
		long instructorId = Json.num(where, "instructorId");
		long teacherId = Json.num(where, "teacherId");
		long facultyId = Json.num(where, "departmentId");
		int section = (int) Json.num(where, "section");
		LocalDate[] days = period(call.data().timetable(), Json.action(call.q), Json.str(where, "time"));
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject clazz : call.data().table("classes")) {
			long classId = Json.num(clazz, "id");
			if (!scope.coversClass(classId) || (instructorId > 0 && Json.num(clazz, "instructorId") != instructorId)
					|| (facultyId > 0 && Json.num(clazz, "facultyId") != facultyId)) {
				continue;
			}
			Filter filter = (entry, id) -> id == classId && (teacherId <= 0 || Json.num(entry, "teacherId") == teacherId)
					&& (section <= 0 || Timetable.holds(entry, section));
			List<Timetable.Lesson> lessons = scope.lessons(days[0], days[1], filter);
			if (lessons.isEmpty() && (section > 0 || (teacherId > 0 && !teaches(call.data(), teacherId, classId)))) {
				continue;
			}
			Figures figures = new Figures();
			int fullAttendance = 0;
			List<JSONObject> students = scope.students(classId);
			for (JSONObject student : students) {
				Figures own = new Figures();
				for (Timetable.Lesson lesson : lessons) {
					own.add(call.data().timetable(), Json.num(student, "id"), lesson, now);
				}
				figures.add(own);
				if (own.expected() > 0 && own.counts[Timetable.NORMAL] == own.expected()) {
					fullAttendance++;
				}
			}
			rows.add(new JSONObject().put("id", classId).put("name", Json.str(clazz, "name"))
					.put("attendance", figures.rate()).put("totalStudent", students.size())
					.put("realStudent", figures.present()).put("normalAttend", fullAttendance));
		}
		sort(call.q, rows);
		return Json.page(call.q, "squads", rows);
	}

	private static boolean teaches(SchoolData data, long teacherId, long classId) {
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "teacherId") == teacherId && Messages.ids(entry, "classIds").contains(classId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The lessons of the caller's scope on the day where.time that have begun, one a class
	 * (action 1, a teacher's: of the subject where.subjectId; action 2, an instructor's: of the
	 * class where.squadId), in order: sections {id (the class's lesson id), section (its first
	 * period), squadName, subjectName, totalStudent, realStudent (students present), attendance
	 * (their rate), normalAttend (the rate of students 正常), details: per status 1 旷课, 2 迟到, 3
	 * 早退, 4 请假 {type, number, percent}}; a student's status is that of the lesson as a whole
	 * ({@link #lessonStatus}).
	 */
	JSONObject sectionAttendanceList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		Timetable timetable = call.data().timetable();
		JSONObject where = Json.where(call.q);
		long subjectId = Json.num(where, "subjectId");
		long squadId = Json.num(where, "squadId");
		LocalDate day = period(timetable, 1, Json.str(where, "time"))[0];
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Timetable.Lesson lesson : scope.lessons(day, day, (entry, classId) ->
				(subjectId <= 0 || Json.num(entry, "subjectId") == subjectId) && (squadId <= 0 || classId == squadId))) {
			if (lesson.start.isAfter(now)) {
				continue;
			}
			int[] counts = new int[7];
			List<JSONObject> students = scope.students(lesson.classId);
			for (JSONObject student : students) {
				counts[lessonStatus(timetable, Json.num(student, "id"), lesson, now)]++;
			}
			int total = students.size();
			int present = counts[Timetable.LATE] + counts[Timetable.NORMAL];
			List<JSONObject> details = new ArrayList<JSONObject>();
			for (int status = Timetable.ABSENT; status <= Timetable.LEAVE; status++) {
				details.add(new JSONObject().put("type", status).put("number", counts[status])
						.put("percent", Math.round(Timetable.rate(counts[status], total))));
			}
			rows.add(new JSONObject().put("id", lesson.id).put("section", lesson.firstIndex())
					.put("squadName", Json.str(call.data().find("classes", lesson.classId), "name"))
					.put("subjectName", subjectName(call.data(), lesson.curriculum)).put("totalStudent", total)
					.put("realStudent", present).put("attendance", Timetable.rate(present, total))
					.put("normalAttend", Math.round(Timetable.rate(counts[Timetable.NORMAL], total)))
					.put("isCheckBySystem", 1).put("details", Json.wrapList("details", details)));
		}
		return Json.page(call.q, "sections", rows);
	}

	private static String subjectName(SchoolData data, JSONObject entry) {
		return Json.str(data.find("subjects", Json.num(entry, "subjectId")), "name");
	}

	/**
	 * One lesson's students by status (AttendanceDetailsActivity's grids): the lesson
	 * where.curriculumId (a class's lesson id), else the lesson of class where.squadId on the day
	 * where.time that holds period where.section; it must be in the caller's scope. Answers
	 * squadName, subjectName, teacherName, classroomName, students {id, name, imagePath, status
	 * (of the lesson as a whole)}.
	 */
	JSONObject classmateSectionAttendanceList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		Timetable timetable = call.data().timetable();
		JSONObject where = Json.where(call.q);
		Timetable.Lesson lesson = timetable.lesson(Json.num(where, "curriculumId"));
		if (lesson == null && Json.num(where, "squadId") > 0) {
			LocalDate day = period(timetable, 1, Json.str(where, "time"))[0];
			long squadId = Json.num(where, "squadId");
			for (Timetable.Lesson found : scope.lessons(day, day, (entry, classId) -> classId == squadId)) {
				if (found.indexes().contains((int) Json.num(where, "section"))) {
					lesson = found;
				}
			}
		}
		if (lesson == null) {
			throw new ApiException(ApiException.BAD_REQUEST, "课程不存在");
		}
		LocalDateTime now = LocalDateTime.now();
		List<String> classNames = new ArrayList<String>();
		List<JSONObject> students = new ArrayList<JSONObject>();
		for (long classId : lesson.classIds()) {
			if (!scope.covers(lesson.curriculum, classId)) {
				continue;
			}
			classNames.add(Json.str(call.data().find("classes", classId), "name"));
			for (JSONObject student : scope.students(classId)) {
				long userId = Json.num(student, "id");
				students.add(new JSONObject().put("id", userId).put("name", Json.str(student, "name"))
						.put("imagePath", Json.str(student, "imagePath"))
						.put("status", lessonStatus(timetable, userId, timetable.lesson(lesson.curriculum, lesson.week, classId), now)));
			}
		}
		if (classNames.isEmpty()) {
			throw notYours();
		}
		JSONObject entry = lesson.curriculum;
		return new JSONObject().put("squadName", String.join("、", classNames))
				.put("subjectName", subjectName(call.data(), entry))
				.put("teacherName", Json.str(call.data().user(Json.num(entry, "teacherId")), "name"))
				.put("classroomName", Json.str(call.data().find("classrooms", Json.num(entry, "classroomId")), "name"))
				.put("students", Json.wrapList("students", students));
	}

	/**
	 * The students of class where.squadId (in the caller's scope) with their figures in the period
	 * (action and where.time, see {@link #period}) over the lessons of the scope: students {id,
	 * name, studentId, imagePath, attendance, truant, behind (迟到), ahead (早退)}, by
	 * q.table.orderType, paged.
	 */
	JSONObject studentTimeAttendanceList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		JSONObject where = Json.where(call.q);
		long classId = Json.num(where, "squadId");
		if (!scope.coversClass(classId)) {
			throw notYours();
		}
		LocalDate[] days = period(call.data().timetable(), Json.action(call.q), Json.str(where, "time"));
		List<Timetable.Lesson> lessons = scope.lessons(days[0], days[1], (entry, id) -> id == classId);
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject student : scope.students(classId)) {
			Figures figures = new Figures();
			for (Timetable.Lesson lesson : lessons) {
				figures.add(call.data().timetable(), Json.num(student, "id"), lesson, now);
			}
			rows.add(new JSONObject().put("id", Json.num(student, "id")).put("name", Json.str(student, "name"))
					.put("studentId", Json.str(student, "studentId")).put("imagePath", Json.str(student, "imagePath"))
					.put("attendance", figures.rate()).put("truant", figures.counts[Timetable.ABSENT])
					.put("behind", figures.counts[Timetable.LATE]).put("ahead", figures.counts[Timetable.LEFT_EARLY]));
		}
		sort(call.q, rows);
		return Json.page(call.q, "students", rows);
	}

	// ---- a student's record ----

	/** The student where.userId (else the caller), who must be in the caller's view. */
	private static JSONObject student(ApiCall call, Scope scope) throws ApiException {
		long userId = Json.num(Json.where(call.q), "userId");
		JSONObject student = userId > 0 ? call.data().user(userId) : scope.user;
		if (student == null || Json.num(student, "type") != 1) {
			throw new ApiException(ApiException.NO_SUCH_USER, "学生不存在");
		}
		if (!scope.seesStudent(student)) {
			throw notYours();
		}
		return student;
	}

	/**
	 * A student's courses (where.userId, else the caller's own; those of his class's timetable
	 * entries that the caller's scope covers) with his figures this semester: curriculums {id (the
	 * entry), subjectId, subjectName, teacher, type, isRequired (1 required, 2 elective),
	 * totalClass (his periods in the semester), finishedClass (those over), surplusClass,
	 * statAbsenteeism, statLate, statLeaveEarly, statLeave, attendance, score (his usual score,
	 * ScoreHandlers.score)}, paged.
	 */
	JSONObject attendanceList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		JSONObject student = student(call, scope);
		Timetable timetable = call.data().timetable();
		long userId = Json.num(student, "id");
		long classId = Json.num(student, "classId");
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject entry : call.data().table("curriculums")) {
			if (!Messages.ids(entry, "classIds").contains(classId) || !scope.covers(entry, classId)) {
				continue;
			}
			Figures figures = new Figures();
			int total = 0;
			for (Timetable.Lesson lesson : scope.lessons(timetable.semesterEnd(), (e, id) -> e == entry && id == classId)) {
				total += lesson.indexes().size();
				figures.add(timetable, userId, lesson, now);
			}
			boolean elective = Json.num(entry, "type") == ELECTIVE;
			rows.add(new JSONObject().put("id", Json.num(entry, "id")).put("subjectId", Json.num(entry, "subjectId"))
					.put("subjectName", subjectName(call.data(), entry))
					.put("teacher", Json.str(call.data().user(Json.num(entry, "teacherId")), "name"))
					.put("type", Json.num(entry, "type")).put("isRequired", elective ? 2 : 1)
					.put("totalClass", total).put("finishedClass", figures.expected())
					.put("surplusClass", total - figures.expected())
					.put("statAbsenteeism", figures.counts[Timetable.ABSENT]).put("statLate", figures.counts[Timetable.LATE])
					.put("statLeaveEarly", figures.counts[Timetable.LEFT_EARLY])
					.put("statLeave", figures.counts[Timetable.LEAVE]).put("attendance", figures.rate())
					.put("score", ScoreHandlers.score(call.data(), student, Json.num(entry, "subjectId"))));
		}
		return Json.page(call.q, "curriculums", rows);
	}

	/**
	 * A student's periods that are over (where.userId, else the caller's own), in order, of
	 * the entry q.id (0: every covered entry of his class), in the month where.time when given:
	 * action 1 those 正常, action 2 the others (only status where.type when it is 1..4): items {id
	 * (the class's lesson id, which ManualAttendanceSubmit takes), name (subject), weekIndex,
	 * classIndex, status, timestamp (the period's start)}, paged.
	 */
	JSONObject attendanceDataList(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		JSONObject student = student(call, scope);
		Timetable timetable = call.data().timetable();
		JSONObject where = Json.where(call.q);
		int action = Json.action(call.q);
		if (action != 1 && action != 2) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		long entryId = Json.num(call.q, "id");
		long type = Json.num(where, "type");
		long userId = Json.num(student, "id");
		long classId = Json.num(student, "classId");
		LocalDateTime now = LocalDateTime.now();
		LocalDate first = timetable.semesterStart();
		LocalDate last = now.toLocalDate();
		if (!Json.str(where, "time").isEmpty()) {
			LocalDate[] month = period(timetable, 3, Json.str(where, "time"));
			first = month[0].isAfter(first) ? month[0] : first;
			last = month[1].isBefore(last) ? month[1] : last;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Timetable.Lesson lesson : scope.lessons(first, last,
				(entry, id) -> id == classId && (entryId <= 0 || Json.num(entry, "id") == entryId))) {
			for (int index : lesson.indexes()) {
				if (timetable.periodEnd(lesson.date, index).isAfter(now)) {
					continue;
				}
				int status = timetable.status(userId, lesson, index, now);
				boolean shown = action == 1 ? status == Timetable.NORMAL
						: status != Timetable.NORMAL && (type < Timetable.ABSENT || type > Timetable.LEAVE || status == type);
				if (shown) {
					rows.add(new JSONObject().put("id", lesson.id).put("name", subjectName(call.data(), lesson.curriculum))
							.put("weekIndex", lesson.week).put("classIndex", index).put("status", status)
							.put("timestamp", timetable.periodStart(lesson.date, index).format(Timetable.DATE_TIME)));
				}
			}
		}
		return Json.page(call.q, "items", rows);
	}

	// ---- classes and students with their figures ----

	/**
	 * A class as the history lists show it: {id, name, totalStudent, attendance (over the lessons
	 * that pass the filter, up to until), facultyRanking / schoolRanking (its place by the rate of
	 * all its lessons among the classes of its faculty / the school), statFaculty, statSchool (how
	 * many classes they hold)}.
	 */
	static JSONObject classFigures(ApiCall call, Scope scope, JSONObject clazz, Filter filter, LocalDateTime until)
			throws JSONException {
		long classId = Json.num(clazz, "id");
		Figures figures = new Figures();
		for (Timetable.Lesson lesson : scope.lessons(until.toLocalDate(), (entry, id) -> id == classId && filter.test(entry, id))) {
			figures.add(scope, lesson, until);
		}
		Scope school = leaderScope(call.data());
		float rate = wholeClassRate(school, classId, until);
		int facultyRanking = 1;
		int schoolRanking = 1;
		int statFaculty = 0;
		for (JSONObject other : call.data().table("classes")) {
			boolean sameFaculty = Json.num(other, "facultyId") == Json.num(clazz, "facultyId");
			statFaculty += sameFaculty ? 1 : 0;
			if (Json.num(other, "id") != classId && wholeClassRate(school, Json.num(other, "id"), until) > rate) {
				schoolRanking++;
				facultyRanking += sameFaculty ? 1 : 0;
			}
		}
		return new JSONObject().put("id", classId).put("name", Json.str(clazz, "name"))
				.put("totalStudent", call.data().timetable().studentsOfClass(classId).size())
				.put("attendance", figures.rate()).put("facultyRanking", facultyRanking)
				.put("schoolRanking", schoolRanking).put("statFaculty", statFaculty)
				.put("statSchool", call.data().table("classes").size());
	}

	private static Scope leaderScope(SchoolData data) {
		try {
			return Scope.of(data, new JSONObject().put("type", 4));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static float wholeClassRate(Scope school, long classId, LocalDateTime until) {
		Figures figures = new Figures();
		for (Timetable.Lesson lesson : school.lessons(until.toLocalDate(), (entry, id) -> id == classId)) {
			figures.add(school, lesson, until);
		}
		return figures.rate();
	}

	/**
	 * A row of ClassList (action 2, action 3 with where.timeType) with its figures ({@link
	 * #classFigures}) over the caller's scope, without where.timeType as for 5; ownTeaching
	 * (action 3): over the caller's own lessons, of subject where.subjectId when given.
	 */
	static JSONObject classRow(ApiCall call, JSONObject clazz, boolean ownTeaching) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		JSONObject where = Json.where(call.q);
		long subjectId = Json.num(where, "subjectId");
		Filter filter = !ownTeaching ? Filter.ALL : (entry, classId) -> Json.num(entry, "teacherId") == Json.num(user, "id")
				&& (subjectId <= 0 || Json.num(entry, "subjectId") == subjectId);
		Scope scope = ownTeaching ? leaderScope(call.data()) : Scope.of(call.data(), user);
		LocalDateTime now = LocalDateTime.now();
		return classFigures(call, scope, clazz, filter, Json.num(where, "timeType") > 0 ? until(where, now) : now.toLocalDate().atStartOfDay());
	}

	/**
	 * ClassAttendanceList in history (where.timeType 5: up to the end of yesterday): the classes
	 * of the caller's scope, action 1 those of instructor where.instructorId, action 3 those where
	 * teacher where.teacherId teaches (subject where.subjectId when given; figures over his
	 * lessons), narrowed to faculty where.facultyId and to names holding where.searchKey; rows as
	 * {@link #classFigures}, by q.table.orderType, paged.
	 */
	public static JSONObject classes(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		JSONObject where = Json.where(call.q);
		int action = Json.action(call.q);
		long instructorId = action == 1 ? Json.num(where, "instructorId") : 0;
		long teacherId = action == 3 ? Json.num(where, "teacherId") : 0;
		long subjectId = Json.num(where, "subjectId");
		long facultyId = Json.num(where, "facultyId");
		String key = Json.str(where, "searchKey");
		Filter filter = teacherId <= 0 ? Filter.ALL : (entry, classId) -> Json.num(entry, "teacherId") == teacherId
				&& (subjectId <= 0 || Json.num(entry, "subjectId") == subjectId);
		LocalDateTime until = until(where, LocalDateTime.now());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject clazz : call.data().table("classes")) {
			long classId = Json.num(clazz, "id");
			if (!scope.coversClass(classId) || (instructorId > 0 && Json.num(clazz, "instructorId") != instructorId)
					|| (teacherId > 0 && !teaches(call.data(), teacherId, subjectId, classId))
					|| (facultyId > 0 && Json.num(clazz, "facultyId") != facultyId)
					|| !Json.str(clazz, "name").contains(key)) {
				continue;
			}
			rows.add(classFigures(call, scope, clazz, filter, until));
		}
		sort(call.q, rows);
		return Json.page(call.q, "classes", rows);
	}

	private static boolean teaches(SchoolData data, long teacherId, long subjectId, long classId) {
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "teacherId") == teacherId && Messages.ids(entry, "classIds").contains(classId)
					&& (subjectId <= 0 || Json.num(entry, "subjectId") == subjectId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ClassmateList action 2 (no lesson named): the students of class where.classId (it must be in
	 * the caller's scope), else of every class of the scope, whose name or student id holds
	 * where.searchKey: users (as UserDetails shows them) with attendance, totalTruant,
	 * totalDelayed, totalAhead over the scope's lessons up to the end (where.timeType 5: up to the
	 * end of yesterday), and classRanking, gradeRanking, schoolRanking (his place by the rate of
	 * all his lessons in his class, his grade, the school), by q.table.orderType, paged.
	 */
	public static JSONObject students(ApiCall call) throws ApiException, JSONException {
		Scope scope = Scope.of(call.data(), call.requireUser());
		JSONObject where = Json.where(call.q);
		long classId = Json.num(where, "classId");
		String key = Json.str(where, "searchKey");
		if (classId > 0 && !scope.coversClass(classId)) {
			throw notYours();
		}
		LocalDateTime until = until(where, LocalDateTime.now());
		Map<Long, Float> wholeRates = new LinkedHashMap<Long, Float>();
		Scope school = leaderScope(call.data());
		for (JSONObject student : call.data().table("users")) {
			if (Json.num(student, "type") == 1) {
				wholeRates.put(Json.num(student, "id"), studentFigures(school, student, until).rate());
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject clazz : call.data().table("classes")) {
			long id = Json.num(clazz, "id");
			if ((classId > 0 && id != classId) || !scope.coversClass(id)) {
				continue;
			}
			for (JSONObject student : scope.students(id)) {
				if (!Json.str(student, "name").contains(key) && !Json.str(student, "studentId").contains(key)) {
					continue;
				}
				Figures figures = studentFigures(scope, student, until);
				JSONObject row = call.data().userJson(student).put("attendance", figures.rate())
						.put("totalTruant", figures.counts[Timetable.ABSENT])
						.put("totalDelayed", figures.counts[Timetable.LATE])
						.put("totalAhead", figures.counts[Timetable.LEFT_EARLY]);
				float rate = wholeRates.get(Json.num(student, "id"));
				int classRanking = 1;
				int gradeRanking = 1;
				int schoolRanking = 1;
				String grade = Json.str(clazz, "grade");
				for (JSONObject other : call.data().table("users")) {
					Float otherRate = wholeRates.get(Json.num(other, "id"));
					if (otherRate == null || otherRate <= rate) {
						continue;
					}
					JSONObject otherClass = call.data().find("classes", Json.num(other, "classId"));
					schoolRanking++;
					gradeRanking += grade.equals(Json.str(otherClass, "grade")) ? 1 : 0;
					classRanking += Json.num(other, "classId") == id ? 1 : 0;
				}
				rows.add(row.put("classRanking", classRanking).put("gradeRanking", gradeRanking)
						.put("schoolRanking", schoolRanking));
			}
		}
		sort(call.q, rows);
		return Json.page(call.q, "users", rows);
	}

	/** A student's figures over the scope's lessons of his class up to until. */
	private static Figures studentFigures(Scope scope, JSONObject student, LocalDateTime until) {
		long classId = Json.num(student, "classId");
		Figures figures = new Figures();
		for (Timetable.Lesson lesson : scope.lessons(until.toLocalDate(), (entry, id) -> id == classId)) {
			figures.add(scope.data.timetable(), Json.num(student, "id"), lesson, until);
		}
		return figures;
	}

	// ---- correcting a past lesson ----

	/**
	 * ManualAttendanceSubmit on a lesson that has begun (an instructor, or the lesson's
	 * teacher, corrects a student's record): q.action = the new status (1 旷课, 2 迟到, 3 早退, 5
	 * 正常), q.id = the student, q.curriculumId = his class's lesson id. Checks in order: the
	 * lesson exists, the student attends it and is the caller's to correct, the lesson has begun,
	 * the semester has not ended, 请假 is neither what the student has in it nor what is asked,
	 * the status changes. Records the status in every period of the lesson.
	 */
	public static JSONObject correct(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		Timetable timetable = call.data().timetable();
		Timetable.Lesson lesson = timetable.lesson(Json.num(call.q, "curriculumId"));
		if (lesson == null) {
			throw new ApiException(ApiException.BAD_REQUEST, "课程不存在");
		}
		JSONObject student = call.data().user(Json.num(call.q, "id"));
		if (student == null || !lesson.classIds().contains(Json.num(student, "classId"))) {
			throw new ApiException(ApiException.NO_SUCH_USER, "该学生不上这节课");
		}
		long classId = Json.num(student, "classId");
		boolean instructs = Json.num(call.data().find("classes", classId), "instructorId") == Json.num(user, "id");
		if (!instructs && Json.num(lesson.curriculum, "teacherId") != Json.num(user, "id")) {
			throw new ApiException(ApiException.NO_SUCH_USER, "无权修改");
		}
		LocalDateTime now = LocalDateTime.now();
		if (lesson.start.isAfter(now)) {
			throw new ApiException(ApiException.BAD_REQUEST, "还没有上课，不能修改");
		}
		if (now.toLocalDate().isAfter(timetable.semesterEnd())) {
			throw new ApiException(ApiException.BAD_REQUEST, "学期已结束，不能修改");
		}
		int status = Json.action(call.q);
		if (status < Timetable.ABSENT || status > Timetable.NORMAL) {
			throw new ApiException(ApiException.BAD_REQUEST, "状态错误");
		}
		Timetable.Lesson ofClass = timetable.lesson(lesson.curriculum, lesson.week, classId);
		boolean changes = false;
		for (int index : ofClass.indexes()) {
			int current = timetable.status(Json.num(student, "id"), ofClass, index, now);
			if (current == Timetable.LEAVE || status == Timetable.LEAVE) {
				throw new ApiException(ApiException.BAD_REQUEST, "请假状态不可以手动改变");
			}
			changes |= current != status;
		}
		if (!changes) {
			throw new ApiException(ApiException.BAD_REQUEST, "状态没有改变");
		}
		timetable.setStatus(Json.num(student, "id"), ofClass, status);
		return new JSONObject();
	}
}
