package com.gartenix.biqin.testing;

import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolData;
import com.gartenix.stubserver.Timetable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

/** Leaves in the stand-in server's data (rows as LeaveHandlers keeps them), for the leave job tests. */
public final class Leaves {
	private Leaves() {
	}

	/**
	 * A leave of the student submitted an hour ago: its kind (1 事假, 2 病假, 3 其他), length in days
	 * (whole or half), status, the periods of one day, and its approvers in order as userId, step
	 * status pairs; the approver whose turn it is (step status 2) has a to-do about it.
	 */
	public static JSONObject add(long userId, int leaveType, double totalDays, int status, LocalDate day, int[] periods,
			long... steps) throws Exception {
		SchoolData data = StandIn.start().data();
		long id = 1;
		for (JSONObject row : data.table("leaves")) {
			id = Math.max(id, row.getLong("id") + 1);
		}
		JSONArray examineds = new JSONArray();
		for (int i = 0; i < steps.length; i += 2) {
			examineds.put(new JSONObject().put("userId", steps[i]).put("status", steps[i + 1]));
		}
		JSONObject leave = new JSONObject().put("id", id).put("userId", userId).put("leaveType", leaveType)
				.put("reason", "家中有事").put("totalDays", totalDays)
				.put("dayCount", totalDays == 0.5 ? "半天" : (int) totalDays + "天")
				.put("status", status).put("time", LocalDateTime.now().minusHours(1).format(Timetable.DATE_TIME))
				.put("days", new JSONArray().put(new JSONObject().put("dayTime", day.toString()).put("classIndexs", new JSONArray(periods))))
				.put("imageIds", new JSONArray()).put("examineds", examineds);
		data.table("leaves").add(leave);
		for (int i = 0; i < steps.length; i += 2) {
			if (steps[i + 1] == 2) {
				Messages.add(data, 7, userId, "请假申请待审批", "等待您审批。").put("userIds", new JSONArray().put(steps[i]))
						.put("leaveId", id);
			}
		}
		return leave;
	}
}
