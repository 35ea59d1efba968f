package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Leave requests: LeaveApprovedList, LeaveSubmit, LeaveList, LeaveDetails, LeaveExaminedApproved,
 * SickLeaveSubmit. The leave time picker pages the student's weeks with CurriculumScheduleList
 * action ONE (TimetableHandlers).
 * <p>
 * A row of "leaves": {id, userId, leaveType (1 事假, 2 病假, 3 其他), reason, totalDays, dayCount
 * ("半天", "2天半", "3天"), status, days [{dayTime, classIndexs [period numbers]}], imageIds, time
 * (when submitted), examineds [{userId, status}] (the approvers in order), remarks {userId, reason,
 * time} (the last refusal)}.
 * Leave statuses as LeaveDetailsActivity reads them: 1 approved (answered as 4 已到期 once its last
 * day is past), 2 awaiting approval, 3 refused, 5 reported back and awaiting the first approver
 * (待销假), 6 report-back approved, 7 report-back refused (the app shows it as 已到期, with 销假
 * again). An approver's step: 1 agreed, 2 his turn, 3 refused, 0 not reached yet.
 * <p>
 * Who approves is the "leaveRules" table, in order: {approver: "instructor" (the class's),
 * "facultyLeader" (faculties.leaderId of the class's faculty) or "user" (userId), day}: a step
 * takes part when the leave lasts at least its day.
 */
public class LeaveHandlers {
	static final int APPROVED = 1;
	static final int WAITING = 2;
	static final int REFUSED = 3;
	static final int EXPIRED = 4;
	static final int BACK_WAITING = 5;
	static final int BACK_APPROVED = 6;
	static final int BACK_REFUSED = 7;
	/** Message types (see Messages): a personal reminder, an approval to-do. */
	private static final int REMINDER = 1;
	private static final int TO_DO = 7;
	private static final String[] KINDS = {"", "事假", "病假", "其他"};

	private final SchoolServer server;

	public LeaveHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("LeaveApprovedList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return leaveApprovedList(call);
			}
		});
		server.register("LeaveSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return leaveSubmit(call);
			}
		});
		server.register("LeaveList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return leaveList(call);
			}
		});
		server.register("LeaveDetails", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return leaveDetails(call);
			}
		});
		server.register("LeaveExaminedApproved", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return leaveExaminedApproved(call);
			}
		});
		server.register("SickLeaveSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return sickLeaveSubmit(call);
			}
		});
	}

	/**
	 * The session's student's approvers, every step of leaveRules that names someone for him:
	 * q.users [{id, name, imagePath, day}], day = how many days a leave must last to need him.
	 */
	JSONObject leaveApprovedList(ApiCall call) throws ApiException, JSONException {
		SchoolData data = call.data();
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject step : chain(data, student(call), Double.MAX_VALUE)) {
			users.add(data.userJson(data.user(Json.num(step, "userId"))).put("day", Json.num(step, "day")));
		}
		return new JSONObject().put("users", Json.wrapList("users", users));
	}

	/**
	 * q.leave {type (1 事假, 2 病假, 3 其他), days [{dayTime, classIndexs [{index}]}] (each index a
	 * period less one: LeaveApplyActivity takes 1 off before it submits), totalDays,
	 * reason, imageIds (uploads)} from a student: a new leave awaiting its first approver, who gets
	 * a to-do. The days' periods, totalDays (as the dayCount text) and the approvers of a leave that
	 * long are kept. q.id.
	 */
	JSONObject leaveSubmit(ApiCall call) throws ApiException, JSONException {
		SchoolData data = call.data();
		JSONObject user = student(call);
		JSONObject sent = call.q.optJSONObject("leave");
		if (sent == null) {
			sent = new JSONObject();
		}
		long kind = Json.num(sent, "type");
		if (kind < 1 || kind > 3) {
			throw new ApiException(ApiException.BAD_REQUEST, "请选择请假类型");
		}
		TreeMap<String, JSONArray> periods = new TreeMap<String, JSONArray>();
		for (JSONObject day : unwrap(sent, "days")) {
			String dayTime = Json.str(day, "dayTime");
			JSONArray indexes = new JSONArray();
			for (JSONObject index : unwrap(day, "classIndexs")) {
				indexes.put(Json.num(index, "index") + 1); // the app sends a period less one
			}
			if (indexes.length() > 0 && dayTime.matches("\\d{4}-\\d{2}-\\d{2}")) {
				periods.put(dayTime, indexes);
			}
		}
		double totalDays = sent.optDouble("totalDays", 0);
		if (periods.isEmpty() || !(totalDays > 0)) {
			throw new ApiException(ApiException.BAD_REQUEST, "请选择请假节数");
		}
		String reason = Json.str(sent, "reason");
		if (reason.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请填写请假原因");
		}
		JSONArray imageIds = new JSONArray();
		for (long id : Messages.ids(sent, "imageIds")) {
			if (id > 0 && server.uploads().get(id) == null) {
				throw new ApiException(ApiException.BAD_REQUEST, "图片不存在");
			} else if (id > 0) {
				imageIds.put(id);
			}
		}
		JSONArray examineds = new JSONArray();
		for (JSONObject step : chain(data, user, totalDays)) {
			examineds.put(new JSONObject().put("userId", Json.num(step, "userId"))
					.put("status", examineds.length() == 0 ? WAITING : 0));
		}
		if (examineds.length() == 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "没有可以审批的老师");
		}
		JSONArray days = new JSONArray();
		for (String dayTime : periods.keySet()) {
			days.put(new JSONObject().put("dayTime", dayTime).put("classIndexs", periods.get(dayTime)));
		}
		long id = 1;
		for (JSONObject row : data.table("leaves")) {
			id = Math.max(id, Json.num(row, "id") + 1);
		}
		JSONObject leave = new JSONObject().put("id", id).put("userId", Json.num(user, "id")).put("leaveType", kind)
				.put("reason", reason).put("totalDays", totalDays).put("dayCount", dayCount(totalDays))
				.put("status", WAITING).put("days", days).put("imageIds", imageIds)
				.put("time", LocalDateTime.now().format(Timetable.DATE_TIME)).put("examineds", examineds);
		data.table("leaves").add(leave);
		toDo(data, leave, examineds.getJSONObject(0), "请假");
		return new JSONObject().put("id", id);
	}

	/**
	 * The session's user's leaves, newest first, paged by q.table: action ONE his own, THREE those
	 * whose approval has reached him (awaiting him or handled by him). q.leaves (as LeaveDetails
	 * gives them), q.total.
	 */
	JSONObject leaveList(ApiCall call) throws ApiException, JSONException {
		SchoolData data = call.data();
		long userId = Json.num(call.requireUser(), "id");
		int action = Json.action(call.q);
		if (action != 1 && action != 3) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject leave : data.table("leaves")) {
			if (action == 1 ? Json.num(leave, "userId") == userId : step(leave, userId) != null) {
				rows.add(leave);
			}
		}
		rows.sort((a, b) -> Json.str(b, "time").equals(Json.str(a, "time"))
				? Long.compare(Json.num(b, "id"), Json.num(a, "id")) : Json.str(b, "time").compareTo(Json.str(a, "time")));
		List<JSONObject> leaves = new ArrayList<JSONObject>();
		for (JSONObject leave : rows) {
			leaves.add(leaveJson(data, leave));
		}
		return Json.page(call.q, "leaves", leaves);
	}

	/** q.id: a leave of the session's user, or one whose approval has reached him. q.leave. */
	JSONObject leaveDetails(ApiCall call) throws ApiException, JSONException {
		SchoolData data = call.data();
		return new JSONObject().put("leave", leaveJson(data, readable(call)));
	}

	/**
	 * q.id, q.type (1 agree, 2 refuse with q.reason), action ONE from staff or TWO from a student:
	 * the approver whose turn it is agrees or refuses. A leave awaiting approval moves to its next
	 * approver (who gets a to-do) or, at the last, is approved; a refusal ends it. A report-back
	 * (status 5) is the first approver's to agree (6) or refuse (7). The student gets a reminder
	 * when his leave or report-back is decided; the approver's to-dos about it are read.
	 */
	JSONObject leaveExaminedApproved(ApiCall call) throws ApiException, JSONException {
		SchoolData data = call.data();
		JSONObject user = call.requireUser();
		long userId = Json.num(user, "id");
		int action = Json.action(call.q);
		if (action != 1 && action != 2) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		JSONObject leave = readable(call);
		long status = Json.num(leave, "status");
		JSONArray examineds = leave.getJSONArray("examineds");
		int turn = -1;
		for (int i = 0; i < examineds.length() && turn < 0; i++) {
			if (Json.num(examineds.getJSONObject(i), "status") == WAITING) {
				turn = i;
			}
		}
		if ((status != WAITING && status != BACK_WAITING) || turn < 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "该申请已处理");
		}
		JSONObject step = examineds.getJSONObject(turn);
		if (Json.num(step, "userId") != userId) {
			throw new ApiException(ApiException.BAD_REQUEST, "还未轮到您审批");
		}
		long type = Json.num(call.q, "type");
		String reason = Json.str(call.q, "reason");
		if (type == 2 && reason.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入拒绝原因");
		} else if (type != 1 && type != 2) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		String what = status == WAITING ? "请假" : "销假";
		step.put("status", type == 1 ? APPROVED : REFUSED);
		if (type == 2) {
			leave.put("status", status == WAITING ? REFUSED : BACK_REFUSED).put("remarks", new JSONObject()
					.put("userId", userId).put("reason", reason).put("time", LocalDateTime.now().format(Timetable.DATE_TIME)));
		} else if (status == WAITING && turn + 1 < examineds.length()) {
			examineds.getJSONObject(turn + 1).put("status", WAITING);
			toDo(data, leave, examineds.getJSONObject(turn + 1), what);
		} else {
			leave.put("status", status == WAITING ? APPROVED : BACK_APPROVED);
		}
		for (JSONObject message : data.table("messages")) {
			if (Json.num(message, "type") == TO_DO && Json.num(message, "leaveId") == Json.num(leave, "id")
					&& Messages.isFor(data, message, userId)) {
				Messages.markRead(message, userId);
			}
		}
		if (Json.num(leave, "status") != status) {
			String result = type == 1 ? "已通过" : "未通过";
			String content = "您" + days(leave) + "的" + KINDS[kind(leave)] + ("销假".equals(what) ? what : "") + "申请"
					+ result + "审批" + (type == 2 ? "：" + reason : "。");
			Messages.add(data, REMINDER, userId, what + "申请" + result, content)
					.put("userIds", new JSONArray().put(Json.num(leave, "userId"))).put("leaveId", Json.num(leave, "id"));
		}
		return new JSONObject().put("id", Json.num(leave, "id"));
	}

	/**
	 * q.id: the applicant reports back from an approved leave (or again after a refused
	 * report-back); it awaits the first approver (5), who gets a to-do.
	 */
	JSONObject sickLeaveSubmit(ApiCall call) throws ApiException, JSONException {
		SchoolData data = call.data();
		JSONObject leave = readable(call);
		if (Json.num(leave, "userId") != Json.num(call.user, "id")) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有请假人可以销假");
		}
		long status = Json.num(leave, "status");
		if (status != APPROVED && status != BACK_REFUSED) {
			throw new ApiException(ApiException.BAD_REQUEST, "该假条不能销假");
		}
		JSONObject first = leave.getJSONArray("examineds").getJSONObject(0);
		first.put("status", WAITING);
		leave.put("status", BACK_WAITING);
		toDo(data, leave, first, "销假");
		return new JSONObject().put("id", Json.num(leave, "id"));
	}

	// ---- rules ----

	/** The session's user, who must be a student. */
	private static JSONObject student(ApiCall call) throws ApiException {
		JSONObject user = call.requireUser();
		if (Json.num(user, "type") != 1) {
			throw new ApiException(ApiException.BAD_REQUEST, "只有学生可以请假");
		}
		return user;
	}

	/**
	 * The approvers of a student's leave of that many days: the leaveRules steps whose day it
	 * reaches and that name a user (each once), as {userId, day}.
	 */
	static List<JSONObject> chain(SchoolData data, JSONObject student, double totalDays) throws JSONException {
		JSONObject clazz = data.find("classes", Json.num(student, "classId"));
		JSONObject faculty = data.find("faculties", Json.num(clazz, "facultyId"));
		List<JSONObject> steps = new ArrayList<JSONObject>();
		List<Long> named = new ArrayList<Long>();
		for (JSONObject rule : data.table("leaveRules")) {
			String approver = Json.str(rule, "approver");
			long userId = "instructor".equals(approver) ? Json.num(clazz, "instructorId")
					: "facultyLeader".equals(approver) ? Json.num(faculty, "leaderId") : Json.num(rule, "userId");
			if (totalDays >= Json.num(rule, "day") && data.user(userId) != null && !named.contains(userId)) {
				named.add(userId);
				steps.add(new JSONObject().put("userId", userId).put("day", Json.num(rule, "day")));
			}
		}
		return steps;
	}

	/** The step of a leave's approval that is the user's and has been reached, or null. */
	private static JSONObject step(JSONObject leave, long userId) {
		JSONArray examineds = leave.optJSONArray("examineds");
		for (int i = 0; examineds != null && i < examineds.length(); i++) {
			JSONObject step = examineds.optJSONObject(i);
			if (step != null && Json.num(step, "userId") == userId && Json.num(step, "status") > 0) {
				return step;
			}
		}
		return null;
	}

	/** The leave q.id names, if the session's user applied for it or its approval has reached him. */
	private static JSONObject readable(ApiCall call) throws ApiException {
		long userId = Json.num(call.requireUser(), "id");
		JSONObject leave = call.data().find("leaves", Json.num(call.q, "id"));
		if (leave == null || (Json.num(leave, "userId") != userId && step(leave, userId) == null)) {
			throw new ApiException(ApiException.NO_SUCH_USER, "请假条不存在");
		}
		return leave;
	}

	/** The status the app is shown: an approved leave whose last day is past has expired (4). */
	static long shownStatus(JSONObject leave, LocalDate today) {
		long status = Json.num(leave, "status");
		JSONArray days = leave.optJSONArray("days");
		if (status == APPROVED && days != null && days.length() > 0
				&& LocalDate.parse(Json.str(days.optJSONObject(days.length() - 1), "dayTime"), Timetable.DATE).isBefore(today)) {
			return EXPIRED;
		}
		return status;
	}

	/** 0.5 "半天", 2.5 "2天半", 3 "3天" (what LeaveApplyActivity.parseDayCount reads back). */
	static String dayCount(double totalDays) {
		int whole = (int) Math.floor(totalDays);
		if (totalDays - whole >= 0.5) {
			return whole == 0 ? "半天" : whole + "天半";
		}
		return whole + "天";
	}

	private static int kind(JSONObject leave) {
		long kind = Json.num(leave, "leaveType");
		return kind >= 1 && kind <= 3 ? (int) kind : 3;
	}

	/** "12月7日" or "12月7日至12月9日". */
	private static String days(JSONObject leave) {
		JSONArray days = leave.optJSONArray("days");
		if (days == null || days.length() == 0) {
			return "";
		}
		DateTimeFormatter day = DateTimeFormatter.ofPattern("M月d日");
		String first = LocalDate.parse(Json.str(days.optJSONObject(0), "dayTime"), Timetable.DATE).format(day);
		String last = LocalDate.parse(Json.str(days.optJSONObject(days.length() - 1), "dayTime"), Timetable.DATE).format(day);
		return first.equals(last) ? first : first + "至" + last;
	}

	/** A to-do for the approver of a step: the student's leave (or report-back) awaits him. */
	private static void toDo(SchoolData data, JSONObject leave, JSONObject step, String what) throws JSONException {
		String name = Json.str(data.user(Json.num(leave, "userId")), "name");
		Messages.add(data, TO_DO, Json.num(leave, "userId"), name + "的" + what + "申请待审批",
				name + days(leave) + "的" + KINDS[kind(leave)] + "（共" + Json.str(leave, "dayCount") + "）等待您审批。")
				.put("userIds", new JSONArray().put(Json.num(step, "userId"))).put("leaveId", Json.num(leave, "id"));
	}

	// ---- answers ----

	/**
	 * A leave as the app's Leave: id, type and leaveType (its kind), reason, totalDays, dayCount,
	 * status (as shown), timestamp, days [{dayTime, classIndexs [{index}]}], images [{id, path}],
	 * user (the applicant), examineds [{id, name, imagePath, status}], remarks {userName,
	 * refusalReasons, timestamp}.
	 */
	JSONObject leaveJson(SchoolData data, JSONObject leave) throws JSONException {
		JSONObject json = new JSONObject().put("id", Json.num(leave, "id")).put("type", kind(leave))
				.put("leaveType", kind(leave)).put("reason", Json.str(leave, "reason"))
				.put("totalDays", leave.optDouble("totalDays", 0)).put("dayCount", Json.str(leave, "dayCount"))
				.put("status", shownStatus(leave, LocalDate.now())).put("timestamp", Json.str(leave, "time"));
		List<JSONObject> days = new ArrayList<JSONObject>();
		JSONArray rows = leave.optJSONArray("days");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			List<JSONObject> indexes = new ArrayList<JSONObject>();
			for (long index : Messages.ids(rows.getJSONObject(i), "classIndexs")) {
				indexes.add(new JSONObject().put("index", index));
			}
			days.add(new JSONObject().put("dayTime", Json.str(rows.getJSONObject(i), "dayTime"))
					.put("classIndexs", Json.wrapList("classIndexs", indexes)));
		}
		json.put("days", Json.wrapList("days", days));
		List<JSONObject> images = new ArrayList<JSONObject>();
		JSONArray imageIds = new JSONArray();
		for (long id : Messages.ids(leave, "imageIds")) {
			UploadStore.StoredFile file = server.uploads().get(id);
			imageIds.put(id);
			if (file != null) {
				images.add(new JSONObject().put("id", id).put("path", file.path));
			}
		}
		json.put("imageIds", imageIds).put("images", Json.wrapList("images", images));
		JSONObject applicant = data.user(Json.num(leave, "userId"));
		if (applicant != null) {
			json.put("user", data.userJson(applicant));
		}
		List<JSONObject> examineds = new ArrayList<JSONObject>();
		JSONArray steps = leave.optJSONArray("examineds");
		for (int i = 0; steps != null && i < steps.length(); i++) {
			JSONObject approver = data.user(Json.num(steps.getJSONObject(i), "userId"));
			if (approver != null) {
				examineds.add(new JSONObject().put("id", Json.num(approver, "id")).put("name", Json.str(approver, "name"))
						.put("imagePath", Json.str(approver, "imagePath")).put("status", Json.num(steps.getJSONObject(i), "status")));
			}
		}
		json.put("examineds", Json.wrapList("examineds", examineds));
		JSONObject remarks = leave.optJSONObject("remarks");
		if (remarks != null) {
			json.put("remarks", new JSONObject().put("userName", Json.str(data.user(Json.num(remarks, "userId")), "name"))
					.put("refusalReasons", Json.str(remarks, "reason")).put("timestamp", Json.str(remarks, "time")));
		}
		return json;
	}

	/** The objects of a sent list of objects ([{"<singular>": {...}}], or plain objects). */
	private static List<JSONObject> unwrap(JSONObject sent, String key) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = sent.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			JSONObject inner = item == null ? null : item.optJSONObject(Json.singular(key));
			if (item != null) {
				rows.add(inner != null && item.length() == 1 ? inner : item);
			}
		}
		return rows;
	}
}
