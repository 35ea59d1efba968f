package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The timetable tab and a class's timetable entry and review: CurriculumScheduleList,
 * CurriculumDetails (action ONE), CurriculumSubmit, CurriculumScheduleSubmit, CurriculumApproval,
 * SubjectList, TeacherList, ClassroomList (action ONE).
 * <p>
 * A class's timetable state is its row's scheduleStatus, in the app's isSubmit values: 1 approved
 * (its curriculums are its timetable; absent = 1), 2 being entered, 3 submitted for its
 * instructor's review, 4 nothing entered yet. What is entered is the class's draft: its row of
 * "schedules" {classId, entries}, entries in the form of curriculums rows (an entry that stands
 * for a curriculum keeps its id). Approving makes the draft the class's curriculums.
 */
public class TimetableHandlers {
	public static final int APPROVED = 1;
	public static final int ENTERING = 2;
	public static final int SUBMITTED = 3;
	public static final int NOT_ENTERED = 4;
	/** Student roles that enter their class's timetable (CourseTableFragment: 1 cadre, 3). */
	private static final int ROLE_CADRE = 1;
	private static final int ROLE_EDITOR = 3;
	/** Slots of a day: the rows of the app's timetable grid (CourseTableViewNew's default totalJC). */
	private static final int GRID_ROWS = 13;
	/** Fields an entry of a class's timetable carries besides its id and classes. */
	private static final String[] ENTRY_FIELDS = {"subjectId", "teacherId", "classroomId", "dayInWeek", "classIndex",
			"classNum", "startWeek", "endWeek", "loop", "skipWeeks", "type"};

	private final SchoolServer server;
	/** Staff user id -> the class whose timetable he opened last (where an entry he adds goes). */
	private final Map<Long, Long> openedClass = new HashMap<Long, Long>();

	public TimetableHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("CurriculumScheduleList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumScheduleList(call);
			}
		});
		server.register("CurriculumDetails", 1, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumDetails(call);
			}
		});
		server.register("CurriculumSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumSubmit(call);
			}
		});
		server.register("CurriculumScheduleSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumScheduleSubmit(call);
			}
		});
		server.register("CurriculumApproval", 3, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumApproval(call);
			}
		});
		server.register("SubjectList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return subjectList(call);
			}
		});
		server.register("TeacherList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return teacherList(call);
			}
		});
		server.register("ClassroomList", 1, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return classroomList(call);
			}
		});
	}

	/**
	 * q.week (semester week), q.action: ONE a student's own lessons, TWO a teacher's, THREE the
	 * timetable of class q.classId (else the user's class): its draft until it is approved. One
	 * weekIndex of the seven days {dayTime, classes: a slot per grid row, row i for period i + 1
	 * (an entry's slots see {@link #slot}, an empty slot {})}; none meets outside the semester. THREE: isSubmit = the class's state.
	 */
	JSONObject curriculumScheduleList(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		int week = (int) Json.num(call.q, "week");
		JSONObject answer = new JSONObject();
		List<JSONObject> entries;
		if (Json.action(call.q) == 3) {
			JSONObject clazz = classOf(call, Json.num(call.q, "classId"));
			entries = classEntries(call.data(), clazz);
			answer.put("isSubmit", status(clazz));
		} else {
			entries = ownEntries(call.data(), user);
		}
		List<JSONObject> days = new ArrayList<JSONObject>();
		Timetable timetable = call.data().timetable();
		for (int day = 1; day <= 7; day++) {
			LocalDate date = timetable.dateOf(week, day);
			List<JSONObject> slots = new ArrayList<JSONObject>();
			for (int index = 1; index <= GRID_ROWS; index++) {
				JSONObject entry = entryAt(entries, week, day, index);
				slots.add(entry == null ? new JSONObject() : slot(call.data(), entry, week, date, index));
			}
			days.add(new JSONObject().put("dayTime", date.format(Timetable.DATE))
					.put("classes", Json.wrapList("classes", slots)));
		}
		JSONObject weekIndex = new JSONObject().put("days", Json.wrapList("days", days));
		return answer.put("weekIndexs", Json.wrapList("weekIndexs", Collections.singletonList(weekIndex)));
	}

	/**
	 * The entry a timetable shows in a cell: q.weekIndex, q.week (weekday), q.classIndex, of class
	 * q.id's timetable (as THREE shows it), else of the timetable the user's tab shows (a class
	 * cadre's class, a student's or a teacher's own lessons). q.curriculum as the edit form reads
	 * it, its weeks as a range (isOnlyCurrentWeek 2).
	 */
	JSONObject curriculumDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		long classId = Json.num(call.q, "id");
		long role = Json.num(user, "role");
		boolean student = Json.num(user, "type") == 1;
		List<JSONObject> entries = classId > 0 || (student && (role == ROLE_CADRE || role == ROLE_EDITOR))
				? classEntries(call.data(), classOf(call, classId)) : ownEntries(call.data(), user);
		JSONObject entry = entryAt(entries, (int) Json.num(call.q, "weekIndex"), (int) Json.num(call.q, "week"),
				(int) Json.num(call.q, "classIndex"));
		if (entry == null) {
			throw new ApiException(ApiException.BAD_REQUEST, "课程不存在");
		}
		SchoolData data = call.data();
		JSONObject json = new JSONObject();
		for (String field : ENTRY_FIELDS) {
			json.put(field, entry.opt(field));
		}
		JSONObject teacher = data.user(Json.num(entry, "teacherId"));
		json.put("id", Json.num(entry, "id")).put("week", Json.num(entry, "dayInWeek"))
				.put("loop", Json.num(entry, "loop") > 0 ? Json.num(entry, "loop") : 3).put("isOnlyCurrentWeek", 2)
				.put("subjectName", Json.str(data.find("subjects", Json.num(entry, "subjectId")), "name"))
				.put("teacher", Json.str(teacher, "name"))
				.put("classroom", Json.str(data.find("classrooms", Json.num(entry, "classroomId")), "name"));
		return new JSONObject().put("curriculum", json);
	}

	/**
	 * q.curriculum: one entry of a class's draft, added (id <= 0 or not in the draft) or changed
	 * (id): subjectId, teacherId, classroomId, week (weekday), classIndex, classNum, and either
	 * isOnlyCurrentWeek 1 with weekIndex (that week only: a changed entry keeps its other weeks)
	 * or startWeek, endWeek, loop. A student of role 1 or 3 enters his class's draft while it is
	 * not entered or being entered (then it is being entered); the class's instructor changes the
	 * draft of the class whose entry it is, or adds to the class he opened last; when the class's
	 * timetable is approved his change takes effect at once.
	 */
	JSONObject curriculumSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		SchoolData data = call.data();
		JSONObject sent = call.q.optJSONObject("curriculum");
		if (sent == null) {
			throw new ApiException(ApiException.BAD_REQUEST, "请填写课程");
		}
		long id = Json.num(sent, "id");
		JSONObject clazz;
		if (Json.num(user, "type") == 1) {
			clazz = editableClass(data, user);
		} else {
			clazz = null;
			for (JSONObject row : data.table("classes")) {
				if (id > 0 && Json.num(row, "instructorId") == Json.num(user, "id") && find(draft(data, row), id) != null) {
					clazz = row;
				}
			}
			if (clazz == null) {
				clazz = data.find("classes", openedClass.containsKey(Json.num(user, "id"))
						? openedClass.get(Json.num(user, "id")) : 0);
			}
			if (clazz == null || Json.num(clazz, "instructorId") != Json.num(user, "id")) {
				throw new ApiException(ApiException.BAD_REQUEST, "只有班级的辅导员可以修改课表");
			}
		}
		JSONArray draft = draft(data, clazz);
		JSONObject entry = find(draft, id);
		boolean thisWeek = Json.num(sent, "isOnlyCurrentWeek") == 1;
		long week = Json.num(sent, "weekIndex");
		if (entry != null && thisWeek && Json.num(entry, "startWeek") != Json.num(entry, "endWeek")) {
			// that week is taken out of the entry; the changed lesson becomes an entry of its own
			JSONArray skipWeeks = entry.optJSONArray("skipWeeks");
			entry.put("skipWeeks", (skipWeeks == null ? new JSONArray() : skipWeeks).put(week));
			entry = new JSONObject().put("type", Json.num(entry, "type"));
		}
		if (entry == null || !entry.has("id")) {
			entry = (entry == null ? new JSONObject().put("type", 0) : entry).put("id", nextId(data));
			draft.put(entry);
		}
		for (String field : new String[]{"subjectId", "teacherId", "classroomId", "classIndex", "classNum"}) {
			entry.put(field, Json.num(sent, field));
		}
		entry.put("dayInWeek", Json.num(sent, "week"));
		entry.put("startWeek", thisWeek ? week : Json.num(sent, "startWeek"));
		entry.put("endWeek", thisWeek ? week : Json.num(sent, "endWeek"));
		entry.put("loop", thisWeek ? 3 : Json.num(sent, "loop"));
		if (status(clazz) == NOT_ENTERED) {
			clazz.put("scheduleStatus", ENTERING);
		} else if (status(clazz) == APPROVED) {
			apply(data, clazz);
		}
		return new JSONObject().put("id", Json.num(entry, "id"));
	}

	/**
	 * q.id (else the user's class): the class cadre (role 1 or 3) submits his class's draft, being
	 * entered, for its instructor's review (state 3); the instructor gets a reminder and a to-do
	 * naming the class (scheduleClassId).
	 */
	JSONObject curriculumScheduleSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		JSONObject clazz = editableClass(call.data(), user);
		long classId = Json.num(call.q, "id");
		if (classId > 0 && classId != Json.num(clazz, "id")) {
			throw new ApiException(ApiException.BAD_REQUEST, "只能提交本班的课表");
		}
		if (status(clazz) != ENTERING) {
			throw new ApiException(ApiException.BAD_REQUEST, "请先录入课表");
		}
		clazz.put("scheduleStatus", SUBMITTED);
		String className = Json.str(clazz, "name");
		long instructorId = Json.num(clazz, "instructorId");
		String content = "考勤干部" + Json.str(user, "name") + "提交了本学期课表，请审核。";
		for (int type : new int[]{3, 7}) {
			Messages.add(call.data(), type, Json.num(user, "id"), className + "课表待审批", content)
					.put("userIds", new JSONArray().put(instructorId)).put("scheduleClassId", Json.num(clazz, "id"));
		}
		return new JSONObject();
	}

	/**
	 * Action THREE, q.classId: the class's instructor approves its submitted draft (state 3),
	 * which becomes its timetable ({@link #apply}); its cadres get a reminder.
	 */
	JSONObject curriculumApproval(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		SchoolData data = call.data();
		JSONObject clazz = classOf(call, Json.num(call.q, "classId"));
		if (Json.num(clazz, "instructorId") != Json.num(user, "id")) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有班级的辅导员可以审核课表");
		}
		if (status(clazz) != SUBMITTED) {
			throw new ApiException(ApiException.BAD_REQUEST, "课表不是待审核状态");
		}
		apply(data, clazz);
		clazz.put("scheduleStatus", APPROVED);
		JSONArray cadres = new JSONArray();
		for (JSONObject student : data.timetable().studentsOfClass(Json.num(clazz, "id"))) {
			if (Json.num(student, "role") == ROLE_CADRE) {
				cadres.put(Json.num(student, "id"));
			}
		}
		Messages.add(data, 3, Json.num(user, "id"), "课表审核通过",
				Json.str(clazz, "name") + "的课表已由辅导员" + Json.str(user, "name") + "审核通过，正式生效。")
				.put("userIds", cadres).put("scheduleClassId", Json.num(clazz, "id"));
		return new JSONObject();
	}

	/** The subjects {id, name}, paged by q.table. */
	JSONObject subjectList(ApiCall call) throws JSONException {
		List<JSONObject> subjects = new ArrayList<JSONObject>();
		for (JSONObject row : call.data().table("subjects")) {
			subjects.add(new JSONObject().put("id", Json.num(row, "id")).put("name", Json.str(row, "name")));
		}
		return Json.page(call.q, "subjects", subjects);
	}

	/**
	 * The teachers (staff of types 2, 5, 6, 8) {id, name, number (job id), department, imagePath}:
	 * with q.subjectId those who teach that subject in some class, else those whose name holds
	 * where.searchKey; paged by q.table.
	 */
	JSONObject teacherList(ApiCall call) throws JSONException {
		SchoolData data = call.data();
		long subjectId = Json.num(call.q, "subjectId");
		String key = Json.str(Json.where(call.q), "searchKey");
		List<JSONObject> teachers = new ArrayList<JSONObject>();
		for (JSONObject row : data.table("users")) {
			boolean shown = subjectId > 0 ? teaches(data, Json.num(row, "id"), subjectId) : Json.str(row, "name").contains(key);
			if (Messages.isTeacher(Json.num(row, "type")) && shown) {
				teachers.add(data.userJson(row).put("number", Json.str(row, "jobId")));
			}
		}
		return Json.page(call.q, "teachers", teachers);
	}

	/**
	 * Action ONE: the classrooms {id, name, campus (its name)} of campus where.campusId (<= 0: every
	 * campus) whose name holds where.searchKey, by id, paged by q.table.
	 */
	JSONObject classroomList(ApiCall call) throws JSONException {
		JSONObject where = Json.where(call.q);
		long campusId = Json.num(where, "campusId");
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		for (JSONObject room : call.data().table("classrooms")) {
			if ((campusId <= 0 || Json.num(room, "campusId") == campusId)
					&& Json.str(room, "name").contains(Json.str(where, "searchKey"))) {
				JSONObject campus = call.data().find("campuses", Json.num(room, "campusId"));
				rooms.add(new JSONObject().put("id", Json.num(room, "id")).put("name", Json.str(room, "name"))
						.put("campus", Json.str(campus, "name")));
			}
		}
		return Json.page(call.q, "classrooms", rooms);
	}

	// ---- the class's timetable ----

	/** A class's timetable state (scheduleStatus; absent = approved). */
	public static int status(JSONObject clazz) {
		long status = Json.num(clazz, "scheduleStatus");
		return status > 0 ? (int) status : APPROVED;
	}

	/** The class classId names (<= 0: the user's); a staff user's opened class is remembered. */
	private JSONObject classOf(ApiCall call, long classId) throws ApiException {
		JSONObject clazz = call.data().find("classes", classId > 0 ? classId : Json.num(call.user, "classId"));
		if (clazz == null) {
			throw new ApiException(ApiException.BAD_REQUEST, "班级不存在");
		}
		if (Json.num(call.user, "type") != 1) {
			openedClass.put(Json.num(call.user, "id"), Json.num(clazz, "id"));
		}
		return clazz;
	}

	/** The class of a student who enters its timetable (role 1 or 3) while it is his to enter. */
	private static JSONObject editableClass(SchoolData data, JSONObject user) throws ApiException {
		JSONObject clazz = data.find("classes", Json.num(user, "classId"));
		long role = Json.num(user, "role");
		if (clazz == null || (role != ROLE_CADRE && role != ROLE_EDITOR)) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有考勤干部可以录入课表");
		}
		if (status(clazz) == SUBMITTED) {
			throw new ApiException(ApiException.BAD_REQUEST, "课表已提交，等待辅导员审核");
		}
		if (status(clazz) == APPROVED) {
			throw new ApiException(ApiException.BAD_REQUEST, "课表已生效，只能通过辅导员修改");
		}
		return clazz;
	}

	/** What the class's timetable shows: its curriculums once approved, else its draft. */
	private static List<JSONObject> classEntries(SchoolData data, JSONObject clazz) throws JSONException {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		if (status(clazz) == APPROVED) {
			entries.addAll(curriculumsOf(data, Json.num(clazz, "id")));
		} else {
			JSONArray draft = draft(data, clazz);
			for (int i = 0; i < draft.length(); i++) {
				entries.add(draft.getJSONObject(i));
			}
		}
		return entries;
	}

	/** The curriculums of a class. */
	private static List<JSONObject> curriculumsOf(SchoolData data, long classId) {
		List<JSONObject> curriculums = new ArrayList<JSONObject>();
		for (JSONObject curriculum : data.table("curriculums")) {
			if (Messages.ids(curriculum, "classIds").contains(classId)) {
				curriculums.add(curriculum);
			}
		}
		return curriculums;
	}

	/** The curriculums the user takes part in (a student's classes', a teacher's own). */
	private static List<JSONObject> ownEntries(SchoolData data, JSONObject user) {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject curriculum : data.table("curriculums")) {
			if (data.timetable().takesPart(user, curriculum)) {
				entries.add(curriculum);
			}
		}
		return entries;
	}

	/**
	 * The class's draft entries (its "schedules" row, made when first needed: empty while nothing
	 * is entered, else a copy of its curriculums).
	 */
	private static JSONArray draft(SchoolData data, JSONObject clazz) throws JSONException {
		long classId = Json.num(clazz, "id");
		for (JSONObject row : data.table("schedules")) {
			if (Json.num(row, "classId") == classId) {
				return row.getJSONArray("entries");
			}
		}
		JSONArray entries = new JSONArray();
		if (status(clazz) != NOT_ENTERED) {
			for (JSONObject curriculum : curriculumsOf(data, classId)) {
				entries.put(copy(curriculum, new JSONObject().put("id", Json.num(curriculum, "id"))));
			}
		}
		data.table("schedules").add(new JSONObject().put("classId", classId).put("entries", entries));
		return entries;
	}

	/**
	 * Makes the class's draft its timetable: a curriculum of the class that the draft no longer
	 * has leaves the class (and goes when no class is left); one it has takes the draft's fields
	 * (one shared with other classes that the draft changes: the class leaves it for a new one);
	 * a new draft entry becomes a curriculum of the class.
	 */
	private static void apply(SchoolData data, JSONObject clazz) throws JSONException {
		long classId = Json.num(clazz, "id");
		JSONArray draft = draft(data, clazz);
		List<JSONObject> curriculums = data.table("curriculums");
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (JSONObject curriculum : new ArrayList<JSONObject>(curriculums)) {
			JSONArray classIds = curriculum.optJSONArray("classIds");
			int at = -1;
			for (int i = 0; classIds != null && i < classIds.length(); i++) {
				at = classIds.optLong(i) == classId ? i : at;
			}
			if (at < 0) {
				continue;
			}
			JSONObject entry = find(draft, Json.num(curriculum, "id"));
			if (entry != null && classIds.length() == 1) {
				copy(entry, curriculum);
			} else if (entry == null || !copy(entry, new JSONObject()).toString().equals(copy(curriculum, new JSONObject()).toString())) {
				classIds.remove(at);
				if (classIds.length() == 0) {
					curriculums.remove(curriculum);
				}
				if (entry != null) {
					entry.put("id", nextId(data));
				}
			}
		}
		for (int i = 0; i < draft.length(); i++) {
			JSONObject entry = draft.getJSONObject(i);
			if (data.find("curriculums", Json.num(entry, "id")) == null) {
				added.add(copy(entry, new JSONObject().put("id", Json.num(entry, "id"))
						.put("classIds", new JSONArray().put(classId))));
			}
		}
		curriculums.addAll(added);
	}

	/** Copies an entry's fields (ENTRY_FIELDS) onto another row; returns that row. */
	private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
		for (String field : ENTRY_FIELDS) {
			to.put(field, from.opt(field));
		}
		return to;
	}

	private static JSONObject find(JSONArray entries, long id) {
		for (int i = 0; id > 0 && i < entries.length(); i++) {
			if (Json.num(entries.optJSONObject(i), "id") == id) {
				return entries.optJSONObject(i);
			}
		}
		return null;
	}

	/** An id above every curriculum's and every draft entry's. */
	private static long nextId(SchoolData data) {
		long id = 0;
		for (JSONObject curriculum : data.table("curriculums")) {
			id = Math.max(id, Json.num(curriculum, "id"));
		}
		for (JSONObject row : data.table("schedules")) {
			JSONArray entries = row.optJSONArray("entries");
			for (int i = 0; entries != null && i < entries.length(); i++) {
				id = Math.max(id, Json.num(entries.optJSONObject(i), "id"));
			}
		}
		return id + 1;
	}

	/** The entry that meets in that week on that weekday in that period, or null. */
	private static JSONObject entryAt(List<JSONObject> entries, int week, int day, int index) {
		for (JSONObject entry : entries) {
			long first = Json.num(entry, "classIndex");
			if (Json.num(entry, "dayInWeek") == day && index >= first
					&& index < first + Math.max(1, Json.num(entry, "classNum")) && Timetable.meetsInWeek(entry, week)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The slot of an entry's period on a date, as the grids read it (see curriculumScheduleList):
	 * id of its own (the leave time picker selects periods by id), ruleId = the entry's id (the
	 * timetable joins a run of slots of one rule), the period's start and end.
	 */
	private static JSONObject slot(SchoolData data, JSONObject entry, int week, LocalDate date, int index)
			throws JSONException {
		long id = Json.num(entry, "id");
		Timetable timetable = data.timetable();
		JSONObject slot = new JSONObject().put("id", timetable.lesson(entry, week, 0).id * 100 + index).put("ruleId", id)
				.put("subjectId", Json.num(entry, "subjectId"))
				.put("subjectName", Json.str(data.find("subjects", Json.num(entry, "subjectId")), "name"))
				.put("classroom", Json.str(data.find("classrooms", Json.num(entry, "classroomId")), "name"))
				.put("type", Json.num(entry, "type"));
		if (timetable.classTime(index) != null) {
			slot.put("startTime", timetable.periodStart(date, index).format(Timetable.DATE_TIME))
					.put("endTime", timetable.periodEnd(date, index).format(Timetable.DATE_TIME));
		}
		return slot;
	}

	/** Whether the teacher teaches the subject in some curriculum. */
	private static boolean teaches(SchoolData data, long teacherId, long subjectId) {
		for (JSONObject curriculum : data.table("curriculums")) {
			if (Json.num(curriculum, "teacherId") == teacherId && Json.num(curriculum, "subjectId") == subjectId) {
				return true;
			}
		}
		return false;
	}
}
