package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The school as loaded from the data file: the objects "school", "version", "pages", and every
 * top-level array of objects as a table of rows (users, campuses, faculties, classes, ...).
 * Rows are plain JSONObjects held in memory; changes are never written back to the file.
 */
public class SchoolData {
	/** Salt of RequestSigner.hashWithSalt; a password may arrive as md5(password + SALT). */
	public static final String SALT = "YOUR_SALT";

	/** Row fields of a user copied as they are into the user JSON the app reads. */
	private static final String[] USER_FIELDS = {"name", "type", "role", "sex", "mobile", "sign", "imagePath",
			"studentId", "jobId", "job", "enrollmentYear", "education", "signNotice", "raiseHandsNotice"};

	private final JSONObject school;
	private final JSONObject version;
	private final JSONObject pages;
	private final JSONObject root;
	private final Timetable timetable = new Timetable(this);
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();

	public SchoolData(JSONObject root) throws JSONException {
		this.root = root;
		school = root.getJSONObject("school");
		version = root.optJSONObject("version") != null ? root.optJSONObject("version") : new JSONObject();
		pages = root.optJSONObject("pages") != null ? root.optJSONObject("pages") : new JSONObject();
		Iterator<String> keys = root.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray array = root.optJSONArray(key);
			if (array == null) {
				continue;
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject row = array.optJSONObject(i);
				if (row != null) {
					rows.add(row);
				}
			}
			tables.put(key, rows);
		}
	}

	public static SchoolData load(File file) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return new SchoolData(new JSONObject(text));
	}

	public JSONObject school() {
		return school;
	}

	public String schoolCode() {
		return Json.str(school, "code");
	}

	public JSONObject version() {
		return version;
	}

	/** A top-level object of the data file ("semester", "settings", ...); an empty one when absent. */
	public JSONObject object(String name) {
		JSONObject object = root.optJSONObject(name);
		if (object == null) {
			object = new JSONObject();
			try {
				root.put(name, object);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return object;
	}

	public Timetable timetable() {
		return timetable;
	}

	/** HTML of a static page (e.g. "aabout", "aduty"), or null. */
	public String page(String name) {
		return pages.has(name) ? pages.optString(name) : null;
	}

	/** The rows of a table; an empty list for a table the file does not have. */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The row of table with this id, or null (ids <= 0 name no row). */
	public JSONObject find(String table, long id) {
		if (id <= 0) {
			return null;
		}
		for (JSONObject row : table(table)) {
			if (Json.num(row, "id") == id) {
				return row;
			}
		}
		return null;
	}

	/** The first row of table whose field equals value (as text), or null. */
	public JSONObject findBy(String table, String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JSONObject row : table(table)) {
			if (value.equals(Json.str(row, field))) {
				return row;
			}
		}
		return null;
	}

	// ---- users ----

	public JSONObject user(long id) {
		return find("users", id);
	}

	/** The user whose login account (学号/工号) is account. */
	public JSONObject userByAccount(String account) {
		return findBy("users", "account", account);
	}

	public JSONObject userByMobile(String mobile) {
		return findBy("users", "mobile", mobile);
	}

	/** A 32-hex value is taken as md5(password + SALT) already, anything else as the plain password. */
	private static String passwordHash(String password) {
		if (password.matches("[0-9a-fA-F]{32}")) {
			return password.toLowerCase();
		}
		return Json.md5(password + SALT);
	}

	/** Whether sent (plain or md5(plain + SALT)) is the user's password. */
	public boolean passwordMatches(JSONObject user, String sent) {
		String stored = Json.str(user, "password");
		if (stored.isEmpty() || sent == null || sent.isEmpty()) {
			return false;
		}
		return passwordHash(stored).equals(passwordHash(sent));
	}

	public void setPassword(JSONObject user, String password) throws JSONException {
		user.put("password", password);
	}

	/**
	 * The user as the app reads it (User with school{code, name, clazz, faculty, specialty}).
	 * The password and the account are not sent.
	 */
	public JSONObject userJson(JSONObject user) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", Json.num(user, "id"));
		json.put("code", schoolCode());
		for (String field : USER_FIELDS) {
			if (user.has(field) && !user.isNull(field)) {
				json.put(field, user.get(field));
			}
		}
		JSONObject clazz = find("classes", Json.num(user, "classId"));
		JSONObject faculty = find("faculties", Json.num(user, "facultyId"));
		JSONObject specialty = null;
		if (clazz != null) {
			json.put("className", Json.str(clazz, "name"));
			if (faculty == null) {
				faculty = find("faculties", Json.num(clazz, "facultyId"));
			}
			specialty = find("specialties", Json.num(clazz, "specialtyId"));
			JSONObject instructor = user(Json.num(clazz, "instructorId"));
			if (instructor != null) {
				json.put("instructor", Json.str(instructor, "name"));
			}
		}
		JSONObject department = find("departments", Json.num(user, "departmentId"));
		if (department != null) {
			json.put("department", Json.str(department, "name"));
		} else if (faculty != null) {
			json.put("department", Json.str(faculty, "name"));
		}

		JSONObject schoolJson = new JSONObject();
		schoolJson.put("id", Json.num(school, "id"));
		schoolJson.put("code", schoolCode());
		schoolJson.put("name", Json.str(school, "name"));
		if (clazz != null) {
			schoolJson.put("clazz", idName(clazz));
		}
		if (faculty != null) {
			schoolJson.put("faculty", idName(faculty));
		}
		if (specialty != null) {
			schoolJson.put("specialty", idName(specialty));
		}
		json.put("school", schoolJson);
		return json;
	}

	private static JSONObject idName(JSONObject row) throws JSONException {
		return new JSONObject().put("id", Json.num(row, "id")).put("name", Json.str(row, "name"));
	}
}
