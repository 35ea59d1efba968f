package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * People and classes: ClassmateList, DepartmentUserList, FacultyList, ClassList.
 */
public class PeopleHandlers {
	private final SchoolServer server;

	public PeopleHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("ClassmateList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return classmateList(call);
			}
		});
		server.register("DepartmentUserList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return departmentUserList(call);
			}
		});
		server.register("FacultyList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return facultyList(call);
			}
		});
		server.register("ClassList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return classList(call);
			}
		});
	}

	private static ApiException unknownAction() {
		return new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
	}

	/**
	 * action 1: the students of the session user's class (IndexActivity's picker, SignInRankingActivity)
	 * with their figures of "我的", by class ranking, paged by q.table; q.users, q.total.
	 */
	JSONObject classmateList(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		switch (Json.action(call.q)) {
		case 1:
			if (Json.num(Json.where(call.q), "curriculumId") > 0) {
				return LiveHandlers.lessonStudents(call);
			}
			long classId = Json.num(user, "classId");
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject row : call.data().table("users")) {
				if (classId > 0 && Json.num(row, "type") == 1 && Json.num(row, "classId") == classId) {
					users.add(ContactHandlers.stats(call.data(), row, call.data().userJson(row), LocalDateTime.now()));
				}
			}
			users.sort((a, b) -> Long.compare(Json.num(a, "classRanking"), Json.num(b, "classRanking")));
			return Json.page(call.q, "users", users);
		default:
			throw unknownAction();
		}
	}

	/** The staff of the school's departments (each with its department's name); q.users, q.total. */
	JSONObject departmentUserList(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject row : call.data().table("users")) {
			if (call.data().find("departments", Json.num(row, "departmentId")) != null) {
				users.add(call.data().userJson(row));
			}
		}
		return Json.page(call.q, "users", users);
	}

	/**
	 * action 3: the faculties that have teachers, action 4: those that have instructors (the
	 * publish picker's tabs); q.facultys, q.total.
	 */
	JSONObject facultyList(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		int action = Json.action(call.q);
		if (action != 3 && action != 4) {
			throw unknownAction();
		}
		List<JSONObject> faculties = new ArrayList<JSONObject>();
		for (JSONObject faculty : call.data().table("faculties")) {
			long id = Json.num(faculty, "id");
			for (JSONObject user : call.data().table("users")) {
				long type = Json.num(user, "type");
				if (Json.num(user, "facultyId") == id
						&& (action == 3 ? Messages.isTeacher(type) : Messages.isInstructor(type))) {
					faculties.add(idName(faculty));
					break;
				}
			}
		}
		return Json.page(call.q, "facultys", faculties);
	}

	/**
	 * The classes the session user may address: action 1 every class (leaders), action 2 the
	 * classes he is the instructor of, action 3 the classes of his timetable entries (teachers; of
	 * where.subjectId's only when given); each with status, its timetable state
	 * (TimetableHandlers.status), its cadre's name as monitor, and (action 2, action 3 with
	 * where.timeType) its attendance figures (HistoryHandlers.classRow); q.classes, q.total.
	 */
	JSONObject classList(ApiCall call) throws ApiException, JSONException {
		long userId = Json.num(call.requireUser(), "id");
		int action = Json.action(call.q);
		long subjectId = Json.num(Json.where(call.q), "subjectId");
		List<JSONObject> classes = new ArrayList<JSONObject>();
		for (JSONObject clazz : call.data().table("classes")) {
			boolean shown;
			switch (action) {
			case 1:
				shown = true;
				break;
			case 2:
				shown = Json.num(clazz, "instructorId") == userId;
				break;
			case 3:
				shown = teaches(call.data(), userId, Json.num(clazz, "id"), subjectId);
				break;
			default:
				throw unknownAction();
			}
			if (shown) {
				boolean figures = action == 2 || action == 3 && Json.num(Json.where(call.q), "timeType") > 0;
				classes.add((figures ? HistoryHandlers.classRow(call, clazz, action == 3) : idName(clazz))
						.put("status", TimetableHandlers.status(clazz))
						.put("monitor", ContactHandlers.cadreName(call.data(), Json.num(clazz, "id"))));
			}
		}
		return Json.page(call.q, "classes", classes);
	}

	private static boolean teaches(SchoolData data, long teacherId, long classId, long subjectId) {
		for (JSONObject curriculum : data.table("curriculums")) {
			Set<Long> classIds = Messages.ids(curriculum, "classIds");
			if (Json.num(curriculum, "teacherId") == teacherId && classIds.contains(classId)
					&& (subjectId <= 0 || Json.num(curriculum, "subjectId") == subjectId)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject idName(JSONObject row) throws JSONException {
		return new JSONObject().put("id", Json.num(row, "id")).put("name", Json.str(row, "name"));
	}
}
