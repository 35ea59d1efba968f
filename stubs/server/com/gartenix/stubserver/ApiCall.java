package com.gartenix.stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One POST /api request as a handler sees it: the envelope's namespace, session and q, the
 * session's user (set before the handler runs when the namespace needs one), uploaded file
 * parts, and the server state to work on.
 */
public class ApiCall {
	public final SchoolServer server;
	public final String namespace;
	/** The envelope's q; never null (an empty object when the request had none). */
	public final JSONObject q;
	/** The session id as sent ("" when none). */
	public final String sessionId;
	/** The live session the id names, or null when it names none. */
	public final Sessions.Session session;
	/** The session's user row, or null. */
	public JSONObject user;
	/** File parts of a multipart request. */
	public final List<Multipart.Part> files = new ArrayList<Multipart.Part>();
	/** Session id for the answer's envelope; a handler sets it when it issues a session. */
	public String answerSession;

	public ApiCall(SchoolServer server, String namespace, JSONObject q, String sessionId, Sessions.Session session) {
		this.server = server;
		this.namespace = namespace;
		this.q = q;
		this.sessionId = sessionId;
		this.session = session;
		this.answerSession = session != null ? session.id : "";
	}

	public SchoolData data() {
		return server.data();
	}

	public Sessions sessions() {
		return server.sessions();
	}

	/** The logged-in user, or LOGIN_NEEDED. */
	public JSONObject requireUser() throws ApiException {
		if (user == null) {
			throw new ApiException(ApiException.LOGIN_NEEDED, "请先登录");
		}
		return user;
	}
}
