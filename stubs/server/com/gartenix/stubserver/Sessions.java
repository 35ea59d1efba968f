package com.gartenix.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session id -> user. A session is issued by "Session" (no user yet) and by a login. When a user
 * logs in again, the user's older sessions are retired as "replaced": a request that still
 * carries one of them is answered 1107 (logged in elsewhere).
 */
public class Sessions {
	public static class Session {
		public final String id;
		/** Logged-in user id; 0 when none. */
		public long userId;
		public String deviceToken;

		Session(String id) {
			this.id = id;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> live = new HashMap<String, Session>();
	private final Set<String> replaced = new HashSet<String>();

	/** A new session bound to userId (0 = none). */
	public synchronized Session create(long userId) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		Session session = new Session(sb.toString());
		session.userId = userId;
		live.put(session.id, session);
		return session;
	}

	public synchronized Session get(String id) {
		return id == null ? null : live.get(id);
	}

	public synchronized boolean isReplaced(String id) {
		return id != null && replaced.contains(id);
	}

	/** Drops a session (no 1107 for it afterwards). */
	public synchronized void remove(String id) {
		if (id != null) {
			live.remove(id);
		}
	}

	/**
	 * Binds session to userId and retires the user's other live sessions as replaced.
	 */
	public synchronized void bind(Session session, long userId) {
		List<String> older = new ArrayList<String>();
		for (Session s : live.values()) {
			if (s != session && s.userId == userId) {
				older.add(s.id);
			}
		}
		for (String id : older) {
			live.remove(id);
			replaced.add(id);
		}
		session.userId = userId;
	}
}
