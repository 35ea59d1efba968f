package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * JSON helpers in the app's wire style: lists of objects wrapped as [{"singular":{...}}],
 * lenient reading of values that may arrive as numbers or strings.
 */
public final class Json {
	private static final String[] ACTION_NAMES = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX"};

	private Json() {
	}

	/** "classes" -> "class", "campuses" -> "campus", "users" -> "user", "facultys" -> "faculty". */
	public static String singular(String plural) {
		if (plural.endsWith("ses")) {
			return plural.substring(0, plural.length() - 2);
		}
		if (plural.endsWith("s")) {
			return plural.substring(0, plural.length() - 1);
		}
		return plural;
	}

	/** [{"<singular of plural>": row}, ...] */
	public static JSONArray wrapList(String plural, List<JSONObject> rows) throws JSONException {
		String key = singular(plural);
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) {
			array.put(new JSONObject().put(key, row));
		}
		return array;
	}

	/** Text of a value; "" when absent, null, "null" or "undefined". */
	public static String str(JSONObject o, String key) {
		if (o == null || !o.has(key) || o.isNull(key)) {
			return "";
		}
		String s = String.valueOf(o.opt(key)).trim();
		if ("null".equals(s) || "undefined".equals(s)) {
			return "";
		}
		return s;
	}

	/** A number sent as number or string; 0 when absent or not a number (callers treat <= 0 as "not given"). */
	public static long num(JSONObject o, String key) {
		String s = str(o, key);
		if (s.isEmpty()) {
			return 0;
		}
		try {
			return (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** q.action as 1..6; also accepts the enum names "ONE".."SIX". 0 when absent. */
	public static int action(JSONObject o) {
		String s = str(o, "action");
		for (int i = 0; i < ACTION_NAMES.length; i++) {
			if (ACTION_NAMES[i].equalsIgnoreCase(s)) {
				return i + 1;
			}
		}
		return (int) num(o, "action");
	}

	/** The filter of a list query: q.table.where, else q.where; never null. */
	public static JSONObject where(JSONObject q) {
		JSONObject table = q.optJSONObject("table");
		JSONObject where = table != null ? table.optJSONObject("where") : null;
		if (where == null) {
			where = q.optJSONObject("where");
		}
		return where != null ? where : new JSONObject();
	}

	/**
	 * The page of rows that q.table asks for (page from 1, limit rows a page; no table, or a page
	 * or limit below 1, means all rows), as the answer's members: key = the wrapped list, total =
	 * the number of rows before paging.
	 */
	public static JSONObject page(JSONObject q, String key, List<JSONObject> rows) throws JSONException {
		JSONObject table = q.optJSONObject("table");
		long page = num(table, "page");
		long limit = num(table, "limit");
		List<JSONObject> shown = rows;
		if (page >= 1 && limit >= 1) {
			int from = (int) Math.min(rows.size(), (page - 1) * limit);
			shown = rows.subList(from, (int) Math.min(rows.size(), from + limit));
		}
		return new JSONObject().put(key, wrapList(key, shown)).put("total", rows.size());
	}

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
