package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * Publishing a notice: MessageSubmit.
 */
public class PublishHandlers {
	/** Message types (see Messages): a class notice sent by a student cadre, a notice sent by staff. */
	private static final int CLASS_NOTICE = 2;
	private static final int STAFF_NOTICE = 6;

	private final SchoolServer server;

	public PublishHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("MessageSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return messageSubmit(call);
			}
		});
	}

	/**
	 * q.message {title, content, imageIds (uploads), userIds, offices (the ids of the department
	 * staff picked in PublishSelectUserActivity), departmentTeachers, departmentInstructors
	 * (faculty ids), classes (class ids), isAllClassmate (1: the sender's whole class)}. Students
	 * of role 1 or 3 and staff may publish. Adds the notice to the messages table; q.id.
	 */
	JSONObject messageSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		boolean student = Json.num(user, "type") == 1;
		long role = Json.num(user, "role");
		if (student && role != 1 && role != 3) {
			throw new ApiException(ApiException.BAD_REQUEST, "没有发布通知的权限");
		}
		JSONObject sent = call.q.optJSONObject("message");
		if (sent == null) {
			sent = new JSONObject();
		}
		String title = Json.str(sent, "title");
		String content = Json.str(sent, "content");
		if (title.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入标题");
		}
		if (content.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入内容");
		}
		Set<Long> userIds = ids(sent, "userIds");
		userIds.addAll(ids(sent, "offices"));
		Set<Long> classIds = ids(sent, "classes");
		if (student && Json.num(sent, "isAllClassmate") == 1 && Json.num(user, "classId") > 0) {
			classIds.add(Json.num(user, "classId"));
		}
		Set<Long> teacherFaculties = ids(sent, "departmentTeachers");
		Set<Long> instructorFaculties = ids(sent, "departmentInstructors");
		if (userIds.size() + classIds.size() + teacherFaculties.size() + instructorFaculties.size() == 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "请指定发布对象");
		}
		Set<Long> imageIds = ids(sent, "imageIds");
		for (long id : imageIds) {
			if (server.uploads().get(id) == null) {
				throw new ApiException(ApiException.BAD_REQUEST, "图片不存在");
			}
		}

		JSONObject message = Messages.add(call.data(), student ? CLASS_NOTICE : STAFF_NOTICE, Json.num(user, "id"),
				title, content);
		message.put("imageIds", new JSONArray(imageIds)).put("userIds", new JSONArray(userIds))
				.put("classIds", new JSONArray(classIds)).put("departmentTeachers", new JSONArray(teacherFaculties))
				.put("departmentInstructors", new JSONArray(instructorFaculties));
		return new JSONObject().put("id", Json.num(message, "id"));
	}

	/** The positive ids of a sent list (a number the app never set arrives as -1). */
	private static Set<Long> ids(JSONObject sent, String key) {
		Set<Long> ids = Messages.ids(sent, key);
		ids.removeIf(id -> id <= 0);
		return ids;
	}
}
