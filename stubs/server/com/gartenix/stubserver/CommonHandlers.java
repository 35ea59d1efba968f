package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;

/**
 * Common screens: FeedbackSubmit (a suggestion), UserPartnerLogin (sign-in with a WeChat account).
 */
public class CommonHandlers {
	private final SchoolServer server;

	public CommonHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("FeedbackSubmit", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return feedbackSubmit(call);
			}
		});
		server.register("UserPartnerLogin", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return userPartnerLogin(call);
			}
		});
	}

	/** q.content: the session's user's suggestion, kept in the "feedbacks" table; q.id. */
	JSONObject feedbackSubmit(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		String content = Json.str(call.q, "content");
		if (content.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入意见内容");
		}
		long id = call.data().table("feedbacks").size() + 1;
		call.data().table("feedbacks").add(new JSONObject().put("id", id).put("userId", Json.num(user, "id"))
				.put("content", content).put("time", LocalDateTime.now().format(Timetable.DATE_TIME)));
		return new JSONObject().put("id", id);
	}

	/**
	 * q.openId, name, sex, imagePath of a WeChat account. A new session; an openId that the
	 * "partners" table binds to a user logs that user in (q.id = user id). Any other openId gets
	 * q.id = 0 and a session with no user, and is kept in "partners" unbound (userId 0), so that
	 * the SMS login that follows (SMSCode, number = the openId) binds it to its account.
	 */
	JSONObject userPartnerLogin(ApiCall call) throws ApiException, JSONException {
		String openId = Json.str(call.q, "openId");
		if (openId.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "授权失败");
		}
		JSONObject partner = call.data().findBy("partners", "openId", openId);
		if (partner == null) {
			partner = new JSONObject().put("openId", openId).put("userId", 0);
			call.data().table("partners").add(partner);
		}
		partner.put("name", Json.str(call.q, "name")).put("sex", Json.num(call.q, "sex"))
				.put("imagePath", Json.str(call.q, "imagePath"));
		Sessions.Session session = call.sessions().create(0);
		if (call.session != null) {
			session.deviceToken = call.session.deviceToken;
			call.sessions().remove(call.session.id);
		}
		call.answerSession = session.id;
		JSONObject user = call.data().user(Json.num(partner, "userId"));
		if (user == null) {
			return new JSONObject().put("id", 0);
		}
		call.sessions().bind(session, Json.num(user, "id"));
		return new JSONObject().put("id", Json.num(user, "id"));
	}
}
