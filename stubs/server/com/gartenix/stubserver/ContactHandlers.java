package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * People, contacts and the figures of "我的": ContactList, SearchList action 2, CurriculumList
 * action 2 (electives), ClassmateList action 3, AppointmentSubmit, DeviceTokenSwitch, and
 * what UserDetails adds for "我的" ({@link #stats}).
 * <p>
 * Electives are the timetable entries of type 2; their students are those of the entry's classes
 * (as for every entry), and the data file's "electives" rows {curriculumId, officerId} name each
 * one's 考勤员.
 */
public class ContactHandlers {
	/** Timetable entry type of an elective. */
	private static final int ELECTIVE = 2;
	/** Curriculum.loop of an entry that meets every week (1 odd, 2 even weeks). */
	private static final int EVERY_WEEK = 3;
	/** Student roles: the class's attendance cadre (考勤干部), a member. */
	private static final int ROLE_CADRE = 1;
	private static final int ROLE_MEMBER = 2;
	/** ClassmateList action 3 marks an elective's 考勤员 with this role (HistoryUserDataQuery2Activity). */
	private static final int ROLE_ELECTIVE_OFFICER = 2;
	/** Department types of the staff's contact groups (ContactFragment, ContactSearch2Activity). */
	private static final int GROUP_DEPARTMENT = 1;
	private static final int GROUP_FACULTY = 2;
	private static final int GROUP_LEADERS = 3;
	private static final int GROUP_INSTRUCTORS = 4;
	private static final int GROUP_TEACHERS = 5;
	/** SearchList action 2 item types (ContactSearchAdapter). */
	private static final int ITEM_STUDENT = 1;
	private static final int ITEM_STAFF = 2;
	private static final int ITEM_CLASS = 3;
	private static final int ITEM_FACULTY = 4;
	/** DeviceTokenSwitch values: 1 on, 2 off (0 = leave as it is). */
	private static final int NOTICE_ON = 1;
	private static final int NOTICE_OFF = 2;

	private final SchoolServer server;

	public ContactHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("ContactList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return contactList(call);
			}
		});
		server.register("SearchList", 2, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return searchList(call);
			}
		});
		server.register("CurriculumList", 2, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return electives(call);
			}
		});
		// Stand-in until HistoryHandlers.students serves ClassmateList action 2.
		server.register("ClassmateList", 3, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return electiveStudents(call);
			}
		});
		server.register("AppointmentSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return appointmentSubmit(call);
			}
		});
		server.register("DeviceTokenSwitch", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return deviceTokenSwitch(call);
			}
		});
	}

	/**
	 * The contact lists, filtered by where.searchKey (name or number), the asking user left out:
	 * action 1 the students of where.classId; without one a student's classmates, for staff the
	 * leaders; action 2 (staff only) the groups (leaders, instructors, teachers, each department,
	 * each faculty) as departments, and the classes he instructs or teaches as classes; action 3
	 * the teachers (a student: his class's), action 4 the instructors (a student: his class's),
	 * action 5 the staff of department where.departmentId, action 6 the classes of faculty
	 * where.departmentId. q.users / q.departments / q.classes, q.total.
	 */
	JSONObject contactList(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		SchoolData data = call.data();
		JSONObject where = Json.where(call.q);
		String key = Json.str(where, "searchKey");
		boolean student = Json.num(user, "type") == 1;
		int action = Json.action(call.q);
		if (action == 2) {
			if (student) {
				throw new ApiException(ApiException.BAD_REQUEST, "学生没有教职工通讯录");
			}
			return staffGroups(data, classesOf(data, user));
		}
		if (action == 6) {
			return Json.page(call.q, "classes", facultyClasses(data, Json.num(where, "departmentId"), key));
		}
		if (action < 1 || action > 5) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		long classId = Json.num(where, "classId") > 0 ? Json.num(where, "classId") : Json.num(user, "classId");
		JSONObject clazz = data.find("classes", Json.num(user, "classId"));
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject row : data.table("users")) {
			long type = Json.num(row, "type");
			boolean shown;
			if (action == 1) {
				shown = classId > 0 ? type == 1 && Json.num(row, "classId") == classId : Messages.isLeader(type);
			} else if (action == 3) {
				shown = Messages.isTeacher(type) && (!student || teaches(data, Json.num(row, "id"), Json.num(clazz, "id")));
			} else if (action == 4) {
				shown = Messages.isInstructor(type) && (!student || Json.num(clazz, "instructorId") == Json.num(row, "id"));
			} else {
				shown = type != 1 && Json.num(row, "departmentId") == Json.num(where, "departmentId");
			}
			if (shown && row != user && matches(row, key)) {
				users.add(data.userJson(row));
			}
		}
		return Json.page(call.q, "users", users);
	}

	/** Action 2: the groups every staff member sees, then the classes he instructs or teaches. */
	private static JSONObject staffGroups(SchoolData data, Set<Long> taught) throws JSONException {
		List<JSONObject> departments = new ArrayList<JSONObject>();
		departments.add(group(0, "学院领导", GROUP_LEADERS));
		departments.add(group(0, "辅导员", GROUP_INSTRUCTORS));
		departments.add(group(0, "任课教师", GROUP_TEACHERS));
		for (JSONObject row : data.table("departments")) {
			departments.add(group(Json.num(row, "id"), Json.str(row, "name"), GROUP_DEPARTMENT));
		}
		for (JSONObject row : data.table("faculties")) {
			departments.add(group(Json.num(row, "id"), Json.str(row, "name"), GROUP_FACULTY));
		}
		List<JSONObject> classes = new ArrayList<JSONObject>();
		for (long classId : taught) {
			classes.add(idName(data.find("classes", classId)));
		}
		return new JSONObject().put("departments", Json.wrapList("departments", departments))
				.put("classes", Json.wrapList("classes", classes)).put("total", departments.size() + classes.size());
	}

	private static JSONObject group(long id, String name, int type) throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("type", type);
	}

	/** The classes of a faculty whose name has the key. */
	private static List<JSONObject> facultyClasses(SchoolData data, long facultyId, String key) throws JSONException {
		List<JSONObject> classes = new ArrayList<JSONObject>();
		for (JSONObject row : data.table("classes")) {
			if (Json.num(row, "facultyId") == facultyId && Json.str(row, "name").contains(key)) {
				classes.add(idName(row));
			}
		}
		return classes;
	}

	/**
	 * Action 2: the people (students item type 1 with their student number, staff type 2 with
	 * their job number), classes (3) and faculties (4) whose name, or a person's number, holds
	 * where.searchKey; paged; q.items, q.total.
	 */
	JSONObject searchList(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		SchoolData data = call.data();
		String key = Json.str(Json.where(call.q), "searchKey");
		if (key.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入搜索内容");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject row : data.table("users")) {
			if (matches(row, key)) {
				boolean student = Json.num(row, "type") == 1;
				items.add(idName(row).put("type", student ? ITEM_STUDENT : ITEM_STAFF)
						.put("number", Json.str(row, student ? "studentId" : "jobId"))
						.put("imagePath", Json.str(row, "imagePath")));
			}
		}
		for (JSONObject row : data.table("classes")) {
			if (Json.str(row, "name").contains(key)) {
				items.add(idName(row).put("type", ITEM_CLASS));
			}
		}
		for (JSONObject row : data.table("faculties")) {
			if (Json.str(row, "name").contains(key)) {
				items.add(idName(row).put("type", ITEM_FACULTY));
			}
		}
		return Json.page(call.q, "items", items);
	}

	/**
	 * Action 2, the electives: a student's (those he takes part in) with their weeks (loop: the
	 * entry's, else every week) and room;
	 * staff those taught by where.teacherId (else his own), with totalStudent, attendance (of
	 * their begun periods) and attendanceOfficer; paged; q.curriculums, q.total.
	 */
	JSONObject electives(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		SchoolData data = call.data();
		Timetable timetable = data.timetable();
		boolean student = Json.num(user, "type") == 1;
		long teacherId = Json.num(Json.where(call.q), "teacherId");
		if (teacherId <= 0) {
			teacherId = Json.num(user, "id");
		}
		List<JSONObject> curriculums = new ArrayList<JSONObject>();
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "type") != ELECTIVE
					|| (student ? !timetable.takesPart(user, entry) : Json.num(entry, "teacherId") != teacherId)) {
				continue;
			}
			JSONObject json = new JSONObject().put("id", Json.num(entry, "id")).put("type", ELECTIVE)
					.put("subjectId", Json.num(entry, "subjectId"))
					.put("subjectName", Json.str(data.find("subjects", Json.num(entry, "subjectId")), "name"))
					.put("teacherId", Json.num(entry, "teacherId"))
					.put("teacher", Json.str(data.user(Json.num(entry, "teacherId")), "name"))
					.put("classroom", Json.str(data.find("classrooms", Json.num(entry, "classroomId")), "name"))
					.put("startWeek", Json.num(entry, "startWeek")).put("endWeek", Json.num(entry, "endWeek"))
					.put("loop", Json.num(entry, "loop") > 0 ? Json.num(entry, "loop") : EVERY_WEEK);
			if (!student) {
				List<JSONObject> students = students(timetable, entry);
				json.put("totalStudent", students.size());
				json.put("attendance", Timetable.rate(data.timetable().periodCounts(c -> c == entry, s -> true, LocalDateTime.now())));
				JSONObject officer = data.user(officerId(data, entry));
				if (officer != null) {
					json.put("attendanceOfficer", idName(officer));
				}
			}
			curriculums.add(json);
		}
		return Json.page(call.q, "curriculums", curriculums);
	}

	/**
	 * Action 3: the students of the electives of subject where.curriculumId (the app sends the
	 * subject id there; where.subjectId too), of where.teacherId when given, by where.searchKey;
	 * each with his attendance in them and his usual score (ScoreHandlers.score), and role 2 for
	 * the 考勤员 (no role for the others); q.users, q.total.
	 */
	JSONObject electiveStudents(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		SchoolData data = call.data();
		JSONObject where = Json.where(call.q);
		long subjectId = Json.num(where, "curriculumId") > 0 ? Json.num(where, "curriculumId") : Json.num(where, "subjectId");
		long teacherId = Json.num(where, "teacherId");
		String key = Json.str(where, "searchKey");
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "type") != ELECTIVE || Json.num(entry, "subjectId") != subjectId
					|| (teacherId > 0 && Json.num(entry, "teacherId") != teacherId)) {
				continue;
			}
			long officerId = officerId(data, entry);
			for (JSONObject student : students(data.timetable(), entry)) {
				if (!matches(student, key)) {
					continue;
				}
				long id = Json.num(student, "id");
				JSONObject json = data.userJson(student);
				json.remove("role");
				if (id == officerId) {
					json.put("role", ROLE_ELECTIVE_OFFICER);
				}
				json.put("attendance", Timetable.rate(data.timetable().periodCounts(c -> c == entry, s -> Json.num(s, "id") == id, LocalDateTime.now())));
				users.add(json.put("score", ScoreHandlers.score(data, student, subjectId)));
			}
		}
		return Json.page(call.q, "users", users);
	}

	/**
	 * q.userId, q.open (1 appoint, 2 revoke). Action 1, the class cadre: the session user must be
	 * the instructor of class q.classId and the student in it; appointing makes him role 1 and the
	 * class's former cadre role 2, revoking makes him role 2. Action 2, an elective's 考勤员: the
	 * session user must teach the elective of subject q.subjectId (q.curriculumId) and the student
	 * take it; appointing makes him its 考勤员 in place of the former one, revoking leaves it none.
	 */
	JSONObject appointmentSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		SchoolData data = call.data();
		long open = Json.num(call.q, "open");
		JSONObject student = data.user(Json.num(call.q, "userId"));
		if (open != 1 && open != 2) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		if (student == null || Json.num(student, "type") != 1) {
			throw new ApiException(ApiException.NO_SUCH_USER, "学生不存在");
		}
		long studentId = Json.num(student, "id");
		switch (Json.action(call.q)) {
		case 1:
			JSONObject clazz = data.find("classes", Json.num(call.q, "classId"));
			if (clazz == null || Json.num(clazz, "instructorId") != Json.num(user, "id")) {
				throw new ApiException(ApiException.BAD_REQUEST, "只有本班辅导员可以委任考勤干部");
			}
			if (Json.num(student, "classId") != Json.num(clazz, "id")) {
				throw new ApiException(ApiException.BAD_REQUEST, "该学生不在本班");
			}
			if (open == 1) {
				for (JSONObject classmate : data.timetable().studentsOfClass(Json.num(clazz, "id"))) {
					if (Json.num(classmate, "role") == ROLE_CADRE) {
						classmate.put("role", ROLE_MEMBER);
					}
				}
			}
			student.put("role", open == 1 ? ROLE_CADRE : ROLE_MEMBER);
			return null;
		case 2:
			long subjectId = Json.num(call.q, "subjectId") > 0 ? Json.num(call.q, "subjectId") : Json.num(call.q, "curriculumId");
			JSONObject entry = null;
			for (JSONObject row : data.table("curriculums")) {
				if (Json.num(row, "type") == ELECTIVE && Json.num(row, "subjectId") == subjectId
						&& Json.num(row, "teacherId") == Json.num(user, "id")) {
					entry = row;
				}
			}
			if (entry == null) {
				throw new ApiException(ApiException.BAD_REQUEST, "只有任课教师可以委任考勤员");
			}
			if (!data.timetable().takesPart(student, entry)) {
				throw new ApiException(ApiException.BAD_REQUEST, "该学生没有选这门课");
			}
			JSONObject elective = data.findBy("electives", "curriculumId", Json.str(entry, "id"));
			if (elective == null) {
				elective = new JSONObject().put("curriculumId", Json.num(entry, "id"));
				data.table("electives").add(elective);
			}
			if (open == 1) {
				elective.put("officerId", studentId);
			} else if (Json.num(elective, "officerId") == studentId) {
				elective.remove("officerId");
			}
			return null;
		default:
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
	}

	/** q.signNotice / q.raiseHandsNotice: 1 on, 2 off, kept on the session user; anything else leaves it. */
	JSONObject deviceTokenSwitch(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		for (String notice : new String[]{"signNotice", "raiseHandsNotice"}) {
			long value = Json.num(call.q, notice);
			if (value == NOTICE_ON || value == NOTICE_OFF) {
				user.put(notice, value);
			}
		}
		return null;
	}

	// ---- the figures of "我的" ----

	/**
	 * Puts on the user JSON what "我的" shows for the user's type, from the attendance of the
	 * periods begun by now ({@link #rate}): a student his attendance, his classRanking /
	 * gradeRanking / schoolRanking by it among the students of his class / grade / school (1 =
	 * best, equal rates share a place), totalTruant / totalDelayed / totalAhead and
	 * totalClassmate (his class's size); a leader (types 4, 6, 7, 8) the school's attendance and
	 * totalClass, totalFaculty, totalClassmate of the school; an instructor (3, 5) the attendance
	 * of the students of his classes, a teacher (2) that of the lessons he teaches, each with
	 * totalClass, totalClassmate, schoolRanking among the instructors / teachers, and a teacher
	 * totalCourse (his timetable entries). Returns json.
	 */
	static JSONObject stats(SchoolData data, JSONObject user, JSONObject json, LocalDateTime now) throws JSONException {
		long type = Json.num(user, "type");
		Timetable timetable = data.timetable();
		if (type == 1) {
			long classId = Json.num(user, "classId");
			String grade = Json.str(data.find("classes", classId), "grade");
			Map<JSONObject, Float> rates = new HashMap<JSONObject, Float>();
			for (JSONObject row : data.table("users")) {
				if (Json.num(row, "type") == 1) {
					rates.put(row, Timetable.rate(data.timetable().periodCounts(c -> timetable.takesPart(row, c), s -> s == row, now)));
				}
			}
			int[] counts = timetable.periodCounts(c -> timetable.takesPart(user, c), s -> s == user, now);
			json.put("attendance", rates.get(user));
			json.put("classRanking", rank(rates, user, s -> Json.num(s, "classId") == classId));
			json.put("gradeRanking", rank(rates, user,
					s -> grade.equals(Json.str(data.find("classes", Json.num(s, "classId")), "grade"))));
			json.put("schoolRanking", rank(rates, user, s -> true));
			json.put("totalTruant", counts[Timetable.ABSENT]).put("totalDelayed", counts[Timetable.LATE])
					.put("totalAhead", counts[Timetable.LEFT_EARLY]);
			return json.put("totalClassmate", timetable.studentsOfClass(classId).size());
		}
		if (Messages.isLeader(type)) {
			int students = 0;
			for (JSONObject row : data.table("users")) {
				students += Json.num(row, "type") == 1 ? 1 : 0;
			}
			return json.put("attendance", Timetable.rate(data.timetable().periodCounts(c -> true, s -> true, now)))
					.put("totalClass", data.table("classes").size()).put("totalFaculty", data.table("faculties").size())
					.put("totalClassmate", students);
		}
		boolean instructor = Messages.isInstructor(type);
		Map<JSONObject, Float> rates = new HashMap<JSONObject, Float>();
		for (JSONObject row : data.table("users")) {
			if (instructor ? Messages.isInstructor(Json.num(row, "type")) : Messages.isTeacher(Json.num(row, "type"))) {
				rates.put(row, staffRate(data, row, instructor, now));
			}
		}
		Set<Long> classes = instructor ? instructed(data, user) : taught(data, user);
		int students = 0;
		for (long classId : classes) {
			students += timetable.studentsOfClass(classId).size();
		}
		json.put("attendance", rates.get(user)).put("schoolRanking", rank(rates, user, s -> true))
				.put("totalClass", classes.size()).put("totalClassmate", students);
		if (!instructor) {
			int courses = 0;
			for (JSONObject entry : data.table("curriculums")) {
				courses += Json.num(entry, "teacherId") == Json.num(user, "id") ? 1 : 0;
			}
			json.put("totalCourse", courses);
		}
		return json;
	}

	/** An instructor's: of the students of his classes; a teacher's: of the lessons he teaches. */
	private static float staffRate(SchoolData data, JSONObject staff, boolean instructor, LocalDateTime now) {
		if (instructor) {
			Set<Long> classes = instructed(data, staff);
			return Timetable.rate(data.timetable().periodCounts(c -> true, s -> classes.contains(Json.num(s, "classId")), now));
		}
		return Timetable.rate(data.timetable().periodCounts(c -> Json.num(c, "teacherId") == Json.num(staff, "id"), s -> true, now));
	}

	/** 1 + how many of the peers (among the rated) have a higher rate than the user. */
	private static int rank(Map<JSONObject, Float> rates, JSONObject user, Predicate<JSONObject> peers) {
		int rank = 1;
		for (Map.Entry<JSONObject, Float> entry : rates.entrySet()) {
			if (peers.test(entry.getKey()) && entry.getValue() > rates.get(user)) {
				rank++;
			}
		}
		return rank;
	}

	// ---- helpers ----

	/** The name of the class's attendance cadre (its role-1 student), or "" (ClassList's monitor). */
	static String cadreName(SchoolData data, long classId) {
		for (JSONObject student : data.timetable().studentsOfClass(classId)) {
			if (Json.num(student, "role") == ROLE_CADRE) {
				return Json.str(student, "name");
			}
		}
		return "";
	}

	/** The classes a staff member leads: those he instructs, then those he teaches. */
	private static Set<Long> classesOf(SchoolData data, JSONObject user) {
		Set<Long> classes = instructed(data, user);
		classes.addAll(taught(data, user));
		return classes;
	}

	private static Set<Long> instructed(SchoolData data, JSONObject user) {
		Set<Long> classes = new LinkedHashSet<Long>();
		for (JSONObject clazz : data.table("classes")) {
			if (Json.num(clazz, "instructorId") == Json.num(user, "id")) {
				classes.add(Json.num(clazz, "id"));
			}
		}
		return classes;
	}

	private static Set<Long> taught(SchoolData data, JSONObject user) {
		Set<Long> classes = new LinkedHashSet<Long>();
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "teacherId") == Json.num(user, "id")) {
				classes.addAll(Messages.ids(entry, "classIds"));
			}
		}
		return classes;
	}

	/** Whether the teacher has a timetable entry for the class. */
	private static boolean teaches(SchoolData data, long teacherId, long classId) {
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "teacherId") == teacherId && Messages.ids(entry, "classIds").contains(classId)) {
				return true;
			}
		}
		return false;
	}

	/** The students of a timetable entry's classes. */
	private static List<JSONObject> students(Timetable timetable, JSONObject entry) {
		List<JSONObject> students = new ArrayList<JSONObject>();
		for (long classId : Messages.ids(entry, "classIds")) {
			students.addAll(timetable.studentsOfClass(classId));
		}
		return students;
	}

	/** The 考勤员 of an elective (its "electives" row), or 0. */
	static long officerId(SchoolData data, JSONObject entry) {
		return Json.num(data.findBy("electives", "curriculumId", Json.str(entry, "id")), "officerId");
	}

	/** Whether a user's name, student number or job number holds the key ("" holds for all). */
	private static boolean matches(JSONObject user, String key) {
		return Json.str(user, "name").contains(key) || Json.str(user, "studentId").contains(key)
				|| Json.str(user, "jobId").contains(key);
	}

	private static JSONObject idName(JSONObject row) throws JSONException {
		return new JSONObject().put("id", Json.num(row, "id")).put("name", Json.str(row, "name"));
	}
}
