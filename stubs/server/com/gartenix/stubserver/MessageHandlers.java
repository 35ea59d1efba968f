package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Messages: LatesMessagetList, MessageList, MessageDetails (the rows of {@link Messages}).
 */
public class MessageHandlers {
	/**
	 * The home tab's slots, each a group of message types: reminders, notices, news, warnings, and
	 * the approval to-dos of staff who approve (counted on the Mine tab).
	 */
	static final List<List<Integer>> SLOTS = Arrays.asList(Arrays.asList(1, 3), Arrays.asList(2, 6),
			Arrays.asList(4), Arrays.asList(5), Arrays.asList(7));

	private final SchoolServer server;

	public MessageHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("LatesMessagetList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return latestMessages(call);
			}
		});
		server.register("MessageList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return messageList(call);
			}
		});
		server.register("MessageDetails", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return messageDetails(call);
			}
		});
	}

	/**
	 * For the session's user, the newest message of each home slot ({@link #SLOTS}) that has one,
	 * with number = how many of that slot's messages the user has not read. q.messages.
	 */
	JSONObject latestMessages(ApiCall call) throws ApiException, JSONException {
		long userId = Json.num(call.requireUser(), "id");
		List<JSONObject> mine = Messages.of(call.data(), userId);
		List<JSONObject> latest = new ArrayList<JSONObject>();
		for (List<Integer> slot : SLOTS) {
			JSONObject newest = null;
			int unread = 0;
			for (JSONObject message : mine) {
				if (slot.contains((int) Json.num(message, "type"))) {
					newest = newest == null ? message : newest;
					unread += Messages.isRead(message, userId) ? 0 : 1;
				}
			}
			if (newest != null) {
				latest.add(messageJson(call.data(), newest).put("number", unread));
			}
		}
		return new JSONObject().put("messages", Json.wrapList("messages", latest));
	}

	/**
	 * The session's user's messages, newest first, paged by q.table: action ONE personal
	 * reminders (types 1, 3), TWO and SIX notices (2, 6: class notices for students, notices for
	 * staff), FOUR news (4), FIVE attendance warnings (5); where.searchKey narrows to messages
	 * whose title or content holds it. q.messages, q.total.
	 */
	JSONObject messageList(ApiCall call) throws ApiException, JSONException {
		long userId = Json.num(call.requireUser(), "id");
		int action = Json.action(call.q);
		List<Integer> types;
		if (action == 1) {
			types = SLOTS.get(0);
		} else if (action == 2 || action == 6) {
			types = SLOTS.get(1);
		} else if (action == 4) {
			types = SLOTS.get(2);
		} else if (action == 5) {
			types = SLOTS.get(3);
		} else {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}
		String key = Json.str(Json.where(call.q), "searchKey");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject message : Messages.of(call.data(), userId)) {
			if (types.contains((int) Json.num(message, "type"))
					&& (Json.str(message, "title").contains(key) || Json.str(message, "content").contains(key))) {
				rows.add(messageJson(call.data(), message));
			}
		}
		return Json.page(call.q, "messages", rows);
	}

	/**
	 * q.id: a message for the session's user (or sent by them), which is now read by them:
	 * q.message with images [{id, path}] (its imageIds that the server holds) and, for notices
	 * (types 2, 6), unReadUsers: the recipients other than the sender who have not read it.
	 */
	JSONObject messageDetails(ApiCall call) throws ApiException, JSONException {
		long userId = Json.num(call.requireUser(), "id");
		SchoolData data = call.data();
		JSONObject message = data.find("messages", Json.num(call.q, "id"));
		long senderId = message == null ? 0 : Json.num(message, "senderId");
		if (message == null || (senderId != userId && !Messages.isFor(data, message, userId))) {
			throw new ApiException(ApiException.BAD_REQUEST, "消息不存在");
		}
		Messages.markRead(message, userId);
		JSONObject json = messageJson(data, message);
		List<JSONObject> images = new ArrayList<JSONObject>();
		for (long id : Messages.ids(message, "imageIds")) {
			UploadStore.StoredFile file = server.uploads().get(id);
			if (file != null) {
				images.add(new JSONObject().put("id", id).put("path", file.path));
			}
		}
		json.put("images", Json.wrapList("images", images));
		long type = Json.num(message, "type");
		if (type == 2 || type == 6) {
			List<JSONObject> unread = new ArrayList<JSONObject>();
			for (long id : Messages.recipients(data, message)) {
				if (id != senderId && !Messages.isRead(message, id)) {
					unread.add(data.userJson(data.user(id)));
				}
			}
			json.put("unReadUsers", Json.wrapList("unReadUsers", unread));
		}
		return new JSONObject().put("message", json);
	}

	/**
	 * A message as the app reads it: id, type, title, content, timestamp, the sender as user
	 * (none for the school), imageIds, and for a reminder about a leave or a class timetable its
	 * leave or scheduleState.
	 */
	static JSONObject messageJson(SchoolData data, JSONObject row) throws JSONException {
		JSONObject json = new JSONObject().put("id", Json.num(row, "id")).put("type", Json.num(row, "type"))
				.put("title", Json.str(row, "title")).put("content", Json.str(row, "content"))
				.put("timestamp", Json.str(row, "time"))
				.put("imageIds", new JSONArray(Messages.ids(row, "imageIds")));
		JSONObject sender = data.user(Json.num(row, "senderId"));
		if (sender != null) {
			json.put("user", data.userJson(sender));
		}
		JSONObject leave = data.find("leaves", Json.num(row, "leaveId"));
		if (leave != null) {
			json.put("leave", leaveJson(leave));
		}
		JSONObject clazz = data.find("classes", Json.num(row, "scheduleClassId"));
		if (clazz != null) {
			json.put("scheduleState", scheduleState(data, clazz));
		}
		return json;
	}

	/** A leave row as the reminder list shows it: kind, status, length and its days with their periods. */
	private static JSONObject leaveJson(JSONObject leave) throws JSONException {
		JSONObject json = new JSONObject();
		for (String field : new String[]{"id", "type", "leaveType", "status", "totalDays"}) {
			json.put(field, Json.num(leave, field));
		}
		json.put("reason", Json.str(leave, "reason")).put("dayCount", Json.str(leave, "dayCount"));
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
		return json.put("days", Json.wrapList("days", days));
	}

	/**
	 * The timetable approval of a class: status (the class row's scheduleStatus, see
	 * TimetableHandlers: 1 approved, 3 waiting for review), the semester's name and the class's attendance cadre (a student of role 1).
	 */
	private static JSONObject scheduleState(SchoolData data, JSONObject clazz) throws JSONException {
		long classId = Json.num(clazz, "id");
		String monitor = "";
		for (JSONObject user : data.table("users")) {
			if (Json.num(user, "type") == 1 && Json.num(user, "classId") == classId && Json.num(user, "role") == 1) {
				monitor = Json.str(user, "name");
			}
		}
		return new JSONObject().put("classId", classId).put("status", Json.num(clazz, "scheduleStatus"))
				.put("semester", Json.str(data.object("semester"), "name")).put("monitor", monitor);
	}
}
