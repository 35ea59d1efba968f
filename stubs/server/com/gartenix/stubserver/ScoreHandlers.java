package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A teacher's courses and his students' usual scores (平时分): CurriculumList (action FOUR, and
 * the same with no action, which "我的 → 授课" sends), ClassmateList action FOUR, ScoreUpdate,
 * ScoreRulesDetails, ScoreRulesSubmit.
 * <p>
 * A course is a subject a teacher teaches (his timetable entries of that subject); the app sends
 * the subject's id as a course's id ("curriculumId" of ScoreUpdate). The data file's "scoreRules"
 * rows {teacherId (0 = the school's), originalScore, latePenalty, leaveEarlyPenalty,
 * leavePenalty, absenteeismPenalty} give the points a period of each status costs; "scores" rows
 * {userId, subjectId, score} hold the usual scores teachers have changed.
 */
public class ScoreHandlers {
	private static final int ELECTIVE = 2;
	private static final int REQUIRED = 1;
	private static final int ADD = 1;
	private static final int SUBTRACT = 2;
	private static final float MAX_SCORE = 100;

	private final SchoolServer server;

	public ScoreHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		ApiHandler curriculumList = new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return curriculumList(call);
			}
		};
		server.register("CurriculumList", 4, true, curriculumList);
		server.register("CurriculumList", 0, true, curriculumList);
		server.register("ClassmateList", 4, true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return classmateScores(call);
			}
		});
		server.register("ScoreUpdate", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return scoreUpdate(call);
			}
		});
		server.register("ScoreRulesDetails", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return scoreRulesDetails(call);
			}
		});
		server.register("ScoreRulesSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return scoreRulesSubmit(call);
			}
		});
	}

	/**
	 * The courses of the teacher where.teacherId (else the session user), one per subject of his
	 * timetable entries: id = subjectId, subjectName, teacherId, teacher, type (the entries' type),
	 * isRequired (2 elective, 1 otherwise), attendance (present over expected periods of its
	 * lessons so far, %); ordered by attendance when q.table.orderType is 1 (ascending) or 2
	 * (descending); q.curriculums, q.total.
	 */
	JSONObject curriculumList(ApiCall call) throws ApiException, JSONException {
		long teacherId = Json.num(Json.where(call.q), "teacherId");
		if (teacherId <= 0) {
			teacherId = Json.num(call.requireUser(), "id");
		}
		SchoolData data = call.data();
		JSONObject teacher = data.user(teacherId);
		Map<Long, JSONObject> courses = new LinkedHashMap<Long, JSONObject>();
		for (JSONObject entry : data.table("curriculums")) {
			long subjectId = Json.num(entry, "subjectId");
			if (Json.num(entry, "teacherId") == teacherId && !courses.containsKey(subjectId)) {
				long type = Json.num(entry, "type");
				courses.put(subjectId, new JSONObject().put("id", subjectId).put("subjectId", subjectId)
						.put("subjectName", Json.str(data.find("subjects", subjectId), "name"))
						.put("teacherId", teacherId).put("teacher", Json.str(teacher, "name")).put("type", type)
						.put("isRequired", type == ELECTIVE ? ELECTIVE : REQUIRED)
						.put("attendance", Timetable.rate(data.timetable().periodCounts(course(teacherId, subjectId), s -> true, LocalDateTime.now()))));
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(courses.values());
		sort(call.q, rows, "attendance");
		return Json.page(call.q, "curriculums", rows);
	}

	/**
	 * The students of a course (where.subjectId: the classes of its timetable entries), of one
	 * of its classes when where.classId is given, with their usual score in it ({@link #score});
	 * where.searchKey keeps those whose name or student id holds it; ordered by score when
	 * q.table.orderType is 1 (ascending) or 2 (descending), else by student id; q.users, q.total.
	 */
	JSONObject classmateScores(ApiCall call) throws ApiException, JSONException {
		call.requireUser();
		JSONObject where = Json.where(call.q);
		long subjectId = Json.num(where, "subjectId");
		long classId = Json.num(where, "classId");
		String key = Json.str(where, "searchKey");
		if (subjectId <= 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "请选择课程");
		}
		SchoolData data = call.data();
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject student : students(data, subjectId)) {
			if ((classId > 0 && Json.num(student, "classId") != classId)
					|| (!key.isEmpty() && !Json.str(student, "name").contains(key)
							&& !Json.str(student, "studentId").contains(key))) {
				continue;
			}
			users.add(data.userJson(student).put("score", score(data, student, subjectId)));
		}
		sort(call.q, users, "score");
		return Json.page(call.q, "users", users);
	}

	/**
	 * Adds (action 1) or takes (action 2) q.score points to or from the usual score of the
	 * student q.userId in the course q.curriculumId (a subject id); only a teacher of the course
	 * whose lessons the student attends may, and the result stays within 0 to 100.
	 */
	JSONObject scoreUpdate(ApiCall call) throws ApiException, JSONException {
		JSONObject teacher = call.requireUser();
		SchoolData data = call.data();
		int action = Json.action(call.q);
		long mark = Json.num(call.q, "score");
		long subjectId = Json.num(call.q, "curriculumId");
		JSONObject student = data.user(Json.num(call.q, "userId"));
		if (action != ADD && action != SUBTRACT) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		if (mark <= 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "没有选择任何值");
		}
		if (student == null || !attends(data, student, course(Json.num(teacher, "id"), subjectId))) {
			throw new ApiException(ApiException.NO_SUCH_USER, "只有该课程的任课教师可以修改学生的平时分");
		}
		float score = score(data, student, subjectId) + (action == ADD ? mark : -mark);
		if (score > MAX_SCORE) {
			throw new ApiException(ApiException.BAD_REQUEST, "平时分不能超过100分");
		}
		if (score < 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "平时分不能小于零");
		}
		JSONObject row = scoreRow(data, Json.num(student, "id"), subjectId);
		if (row == null) {
			row = new JSONObject().put("userId", Json.num(student, "id")).put("subjectId", subjectId);
			data.table("scores").add(row);
		}
		row.put("score", score);
		return new JSONObject();
	}

	/** The deduction rules that hold for the session user ({@link #rules}) as q.rule; none when there are none. */
	JSONObject scoreRulesDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject rule = rules(call.data(), Json.num(call.requireUser(), "id"));
		JSONObject answer = new JSONObject();
		if (rule != null) {
			answer.put("rule", new JSONObject(rule, new String[]{"originalScore", "latePenalty",
					"leaveEarlyPenalty", "leavePenalty", "absenteeismPenalty"}));
		}
		return answer;
	}

	/**
	 * A teacher's (group B) own deduction rules: q.latePenalty, leaveEarlyPenalty, leavePenalty,
	 * absenteeismPenalty, each from 0 to 100; the original score stays the one that held.
	 */
	JSONObject scoreRulesSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		if (!Messages.isTeacher(Json.num(user, "type"))) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有任课教师可以设置评分规则");
		}
		String[] keys = {"latePenalty", "leaveEarlyPenalty", "leavePenalty", "absenteeismPenalty"};
		for (String key : keys) {
			double penalty = call.q.optDouble(key, -1);
			if (!(penalty >= 0 && penalty <= MAX_SCORE)) {
				throw new ApiException(ApiException.BAD_REQUEST, "数据输入不对，请重新输入");
			}
		}
		long teacherId = Json.num(user, "id");
		JSONObject rule = rules(call.data(), teacherId);
		if (rule == null || Json.num(rule, "teacherId") != teacherId) {
			rule = new JSONObject().put("teacherId", teacherId)
					.put("originalScore", rule == null ? MAX_SCORE : rule.optDouble("originalScore", MAX_SCORE));
			call.data().table("scoreRules").add(rule);
		}
		for (String key : keys) {
			rule.put(key, call.q.optDouble(key));
		}
		return new JSONObject();
	}

	// ---- computations ----

	/** The timetable entries of a course: the teacher's entries of the subject. */
	private static Predicate<JSONObject> course(long teacherId, long subjectId) {
		return entry -> Json.num(entry, "teacherId") == teacherId && Json.num(entry, "subjectId") == subjectId;
	}

	/** The scoreRules row of the teacher, else the school's (teacherId 0 or none), else null. */
	private static JSONObject rules(SchoolData data, long teacherId) {
		JSONObject school = null;
		for (JSONObject row : data.table("scoreRules")) {
			if (Json.num(row, "teacherId") == teacherId) {
				return row;
			}
			if (Json.num(row, "teacherId") <= 0) {
				school = row;
			}
		}
		return school;
	}

	/** The students of the classes of the subject's timetable entries, by student id. */
	private static List<JSONObject> students(SchoolData data, long subjectId) {
		List<JSONObject> students = new ArrayList<JSONObject>();
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "subjectId") != subjectId) {
				continue;
			}
			for (long classId : Messages.ids(entry, "classIds")) {
				for (JSONObject student : data.timetable().studentsOfClass(classId)) {
					if (!students.contains(student)) {
						students.add(student);
					}
				}
			}
		}
		Collections.sort(students, Comparator.comparing(s -> Json.str(s, "studentId")));
		return students;
	}

	private static boolean attends(SchoolData data, JSONObject student, Predicate<JSONObject> entries) {
		for (JSONObject entry : data.table("curriculums")) {
			if (entries.test(entry) && Messages.ids(entry, "classIds").contains(Json.num(student, "classId"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject scoreRow(SchoolData data, long userId, long subjectId) {
		for (JSONObject row : data.table("scores")) {
			if (Json.num(row, "userId") == userId && Json.num(row, "subjectId") == subjectId) {
				return row;
			}
		}
		return null;
	}

	/**
	 * A student's usual score in a course: the one a teacher set ("scores"), else the original
	 * score of the rules of the course's teacher less their penalty for each 迟到, 早退, 请假 and
	 * 旷课 period of the course so far, not below 0.
	 */
	static float score(SchoolData data, JSONObject student, long subjectId) {
		JSONObject row = scoreRow(data, Json.num(student, "id"), subjectId);
		if (row != null) {
			return (float) row.optDouble("score");
		}
		long teacherId = 0;
		for (JSONObject entry : data.table("curriculums")) {
			if (Json.num(entry, "subjectId") == subjectId
					&& Messages.ids(entry, "classIds").contains(Json.num(student, "classId"))) {
				teacherId = Json.num(entry, "teacherId");
			}
		}
		JSONObject rules = rules(data, teacherId);
		if (rules == null) {
			return MAX_SCORE;
		}
		long userId = Json.num(student, "id");
		int[] counts = data.timetable().periodCounts(course(teacherId, subjectId), s -> Json.num(s, "id") == userId, LocalDateTime.now());
		double score = rules.optDouble("originalScore", MAX_SCORE)
				- counts[Timetable.LATE] * rules.optDouble("latePenalty")
				- counts[Timetable.LEFT_EARLY] * rules.optDouble("leaveEarlyPenalty")
				- counts[Timetable.LEAVE] * rules.optDouble("leavePenalty")
				- counts[Timetable.ABSENT] * rules.optDouble("absenteeismPenalty");
		return (float) Math.max(0, score);
	}

	/** Orders rows by a number field: q.table.orderType 1 ascending, 2 descending, else as they are. */
	private static void sort(JSONObject q, List<JSONObject> rows, String field) {
		long order = Json.num(q.optJSONObject("table"), "orderType");
		if (order == 1 || order == 2) {
			Comparator<JSONObject> byField = Comparator.comparingDouble(r -> r.optDouble(field));
			Collections.sort(rows, order == 1 ? byField : byField.reversed());
		}
	}
}
