package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Campuses and classrooms: CampusList, ClassroomList.
 */
public class CampusHandlers {
	private final SchoolServer server;

	public CampusHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("CampusList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws JSONException {
				return campusList(call);
			}
		});
		server.register("ClassroomList", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return classroomList(call);
			}
		});
	}

	/** The school's campuses {id, name}, paged by q.table. */
	JSONObject campusList(ApiCall call) throws JSONException {
		List<JSONObject> campuses = new ArrayList<JSONObject>();
		for (JSONObject campus : call.data().table("campuses")) {
			campuses.add(new JSONObject().put("id", Json.num(campus, "id")).put("name", Json.str(campus, "name")));
		}
		return Json.page(call.q, "campuses", campuses);
	}

	/** By q.action: TWO the free classrooms ({@link #freeClassrooms}). */
	JSONObject classroomList(ApiCall call) throws ApiException, JSONException {
		switch (Json.action(call.q)) {
			case 2:
				return freeClassrooms(call);
			default:
				throw new ApiException(ApiException.BAD_REQUEST, "不支持的查询");
		}
	}

	/**
	 * where.timestamp (yyyy-MM-dd), where.startClassIndex..endClassIndex, where.campusId (<= 0: every
	 * campus): the classrooms {id, name, campus (its name)} in which no lesson of that date meets
	 * in any of those periods (curriculums.classroomId), by id, paged by q.table.
	 */
	JSONObject freeClassrooms(ApiCall call) throws ApiException, JSONException {
		JSONObject where = Json.where(call.q);
		LocalDate date;
		try {
			date = LocalDate.parse(Json.str(where, "timestamp"), Timetable.DATE);
		} catch (DateTimeParseException e) {
			throw new ApiException(ApiException.BAD_REQUEST, "请选择日期");
		}
		long start = Json.num(where, "startClassIndex");
		long end = Json.num(where, "endClassIndex");
		if (start <= 0 || end < start) {
			throw new ApiException(ApiException.BAD_REQUEST, "请选择空闲课节");
		}
		long campusId = Json.num(where, "campusId");
		Set<Long> taken = new HashSet<Long>();
		for (Timetable.Lesson lesson : call.data().timetable().lessonsOn(date)) {
			for (int index : lesson.indexes()) {
				if (index >= start && index <= end) {
					taken.add(Json.num(lesson.curriculum, "classroomId"));
				}
			}
		}
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		for (JSONObject room : call.data().table("classrooms")) {
			if ((campusId <= 0 || Json.num(room, "campusId") == campusId) && !taken.contains(Json.num(room, "id"))) {
				JSONObject campus = call.data().find("campuses", Json.num(room, "campusId"));
				rooms.add(new JSONObject().put("id", Json.num(room, "id")).put("name", Json.str(room, "name"))
						.put("campus", campus == null ? "" : Json.str(campus, "name")));
			}
		}
		return Json.page(call.q, "classrooms", rooms);
	}
}
