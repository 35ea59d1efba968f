package com.gartenix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The school's calendar and attendance, computed from the data file:
 * <ul>
 * <li>semester {startDate (a Monday), weeks}: week 1 is the week of startDate;</li>
 * <li>classTimes {index, startTime, endTime} ("HH:mm");</li>
 * <li>curriculums: weekly timetable entries {id, subjectId, teacherId, classIds, classroomId,
 * dayInWeek (1 = Monday), classIndex, classNum, startWeek, endWeek, type, optional loop and
 * skipWeeks}; an entry meets on its weekday in the weeks from startWeek to endWeek that
 * {@link #meetsInWeek} names; the students of its classes attend it;</li>
 * <li>attendance {userId, curriculumId, week, classIndex, status}: what was recorded for one
 * student in one lesson period (a period with no row: see {@link #status}).</li>
 * </ul>
 * Attendance statuses as the app shows them: 1 旷课, 2 迟到, 3 早退, 4 请假, 5 正常, 6 待签.
 * A lesson (one meeting of an entry, optionally narrowed to one of its classes) gets a stable
 * id the first time it is named, which the app then sends back as "curriculumId".
 */
public class Timetable {
	public static final int ABSENT = 1;
	public static final int LATE = 2;
	public static final int LEFT_EARLY = 3;
	public static final int LEAVE = 4;
	public static final int NORMAL = 5;
	public static final int WAITING = 6;
	/**
	 * Leave statuses under which its lessons count as 请假 (see LeaveHandlers): 1 approved and 4 to
	 * 7, the same leave afterwards (4 its time over, 5 reported back and awaiting the approver, 6
	 * report-back approved, 7 report-back refused).
	 */
	public static final int LEAVE_APPROVED = 1;
	public static final int LEAVE_BACK_DUE = 5;
	/** The current-lesson window opens this long before the start (HomeFragment.OFFSET_START_TIME). */
	public static final long EARLY_MINUTES = 5;

	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("H:mm");

	/** One meeting of a timetable entry in a semester week; classId 0 = all its classes. */
	public static class Lesson {
		public final long id;
		public final JSONObject curriculum;
		public final int week;
		public final LocalDate date;
		public final long classId;
		public final LocalDateTime start;
		public final LocalDateTime end;

		Lesson(long id, JSONObject curriculum, int week, LocalDate date, long classId, LocalDateTime start,
				LocalDateTime end) {
			this.id = id;
			this.curriculum = curriculum;
			this.week = week;
			this.date = date;
			this.classId = classId;
			this.start = start;
			this.end = end;
		}

		public long curriculumId() {
			return Json.num(curriculum, "id");
		}

		public int firstIndex() {
			return (int) Json.num(curriculum, "classIndex");
		}

		/** The period numbers the lesson spans, in order. */
		public List<Integer> indexes() {
			List<Integer> list = new ArrayList<Integer>();
			int n = Math.max(1, (int) Json.num(curriculum, "classNum"));
			for (int i = 0; i < n; i++) {
				list.add(firstIndex() + i);
			}
			return list;
		}

		/** The class ids it is held for: its own class, or every class of the entry. */
		public List<Long> classIds() {
			List<Long> ids = new ArrayList<Long>();
			if (classId > 0) {
				ids.add(classId);
			} else {
				JSONArray array = curriculum.optJSONArray("classIds");
				for (int i = 0; array != null && i < array.length(); i++) {
					ids.add(array.optLong(i));
				}
			}
			return ids;
		}

		/** From EARLY_MINUTES before the start until the end. */
		public boolean isOn(LocalDateTime now) {
			return now.isAfter(start.minusMinutes(EARLY_MINUTES)) && now.isBefore(end);
		}
	}

	private final SchoolData data;
	/** lesson key "curriculumId/week/classId" -> id, and back. */
	private final Map<String, Long> lessonIds = new HashMap<String, Long>();
	private final Map<Long, String> lessonKeys = new HashMap<Long, String>();
	private long nextLessonId = 700001;

	public Timetable(SchoolData data) {
		this.data = data;
	}

	// ---- calendar ----

	public JSONObject semester() {
		JSONObject semester = data.object("semester");
		return semester;
	}

	public LocalDate semesterStart() {
		return LocalDate.parse(Json.str(semester(), "startDate"), DATE);
	}

	public int weeks() {
		return (int) Json.num(semester(), "weeks");
	}

	public LocalDate semesterEnd() {
		return semesterStart().plusWeeks(weeks()).minusDays(1);
	}

	/** The semester week of a date: 1 for the week of the start; below 1 before it, above weeks() after it. */
	public int weekOf(LocalDate date) {
		LocalDate monday = semesterStart().with(DayOfWeek.MONDAY);
		return (int) Math.floorDiv(ChronoUnit.DAYS.between(monday, date), 7) + 1;
	}

	/** 1 = Monday .. 7 = Sunday. */
	public static int dayInWeek(LocalDate date) {
		return date.getDayOfWeek().getValue();
	}

	public LocalDate dateOf(int week, int dayInWeek) {
		return semesterStart().with(DayOfWeek.MONDAY).plusWeeks(week - 1).plusDays(dayInWeek - 1);
	}

	public boolean inSemester(LocalDate date) {
		int week = weekOf(date);
		return week >= 1 && week <= weeks();
	}

	/** The classTimes row of a period, or null. */
	public JSONObject classTime(int index) {
		for (JSONObject row : data.table("classTimes")) {
			if (Json.num(row, "index") == index) {
				return row;
			}
		}
		return null;
	}

	public LocalDateTime periodStart(LocalDate date, int index) {
		return date.atTime(LocalTime.parse(Json.str(classTime(index), "startTime"), HOUR_MINUTE));
	}

	public LocalDateTime periodEnd(LocalDate date, int index) {
		return date.atTime(LocalTime.parse(Json.str(classTime(index), "endTime"), HOUR_MINUTE));
	}

	// ---- lessons ----

	/**
	 * Whether the entry meets in that week: its week range, its loop (1 odd weeks, 2 even weeks,
	 * else every week), none of its skipWeeks.
	 */
	public static boolean meetsInWeek(JSONObject curriculum, int week) {
		long loop = Json.num(curriculum, "loop");
		return week >= Json.num(curriculum, "startWeek") && week <= Json.num(curriculum, "endWeek")
				&& (loop != 1 || week % 2 == 1) && (loop != 2 || week % 2 == 0)
				&& !Messages.ids(curriculum, "skipWeeks").contains((long) week);
	}

	/** Whether the entry's lessons hold the period. */
	public static boolean holds(JSONObject curriculum, int index) {
		long first = Json.num(curriculum, "classIndex");
		return index >= first && index < first + Math.max(1, Json.num(curriculum, "classNum"));
	}

	/** The lesson of an entry in a week, for one class (0 = all). */
	public Lesson lesson(JSONObject curriculum, int week, long classId) {
		String key = Json.num(curriculum, "id") + "/" + week + "/" + classId;
		Long id = lessonIds.get(key);
		if (id == null) {
			id = nextLessonId++;
			lessonIds.put(key, id);
			lessonKeys.put(id, key);
		}
		LocalDate date = dateOf(week, (int) Json.num(curriculum, "dayInWeek"));
		int first = (int) Json.num(curriculum, "classIndex");
		int last = first + Math.max(1, (int) Json.num(curriculum, "classNum")) - 1;
		return new Lesson(id, curriculum, week, date, classId, periodStart(date, first), periodEnd(date, last));
	}

	/** The lesson a lesson id names, or null. */
	public Lesson lesson(long id) {
		String key = lessonKeys.get(id);
		if (key == null) {
			return null;
		}
		String[] parts = key.split("/");
		JSONObject curriculum = data.find("curriculums", Long.parseLong(parts[0]));
		return curriculum == null ? null : lesson(curriculum, Integer.parseInt(parts[1]), Long.parseLong(parts[2]));
	}

	/** Every lesson held on a date, by start time (none outside the semester). */
	public List<Lesson> lessonsOn(LocalDate date) {
		List<Lesson> lessons = new ArrayList<Lesson>();
		int week = weekOf(date);
		if (!inSemester(date)) {
			return lessons;
		}
		for (JSONObject curriculum : data.table("curriculums")) {
			if (Json.num(curriculum, "dayInWeek") == dayInWeek(date) && meetsInWeek(curriculum, week)) {
				lessons.add(lesson(curriculum, week, 0));
			}
		}
		Collections.sort(lessons, (a, b) -> a.start.compareTo(b.start));
		return lessons;
	}

	/** Whether the user takes part in the entry: a student of one of its classes, or its teacher. */
	public boolean takesPart(JSONObject user, JSONObject curriculum) {
		if (Json.num(user, "type") == 1) {
			JSONArray classIds = curriculum.optJSONArray("classIds");
			long classId = Json.num(user, "classId");
			for (int i = 0; classIds != null && i < classIds.length(); i++) {
				if (classIds.optLong(i) == classId) {
					return true;
				}
			}
			return false;
		}
		return Json.num(curriculum, "teacherId") == Json.num(user, "id");
	}

	/** The user's lessons on a date, by start time. */
	public List<Lesson> lessonsOf(JSONObject user, LocalDate date) {
		List<Lesson> mine = new ArrayList<Lesson>();
		for (Lesson lesson : lessonsOn(date)) {
			if (takesPart(user, lesson.curriculum)) {
				mine.add(lesson);
			}
		}
		return mine;
	}

	/**
	 * The user's lesson that is on now, else the user's next one (today or on a later day of the
	 * semester), else null.
	 */
	public Lesson currentOrNext(JSONObject user, LocalDateTime now) {
		for (LocalDate date = now.toLocalDate(); !date.isAfter(semesterEnd()); date = date.plusDays(1)) {
			for (Lesson lesson : lessonsOf(user, date)) {
				if (lesson.isOn(now) || lesson.start.isAfter(now)) {
					return lesson;
				}
			}
		}
		return null;
	}

	/** Every lesson of the entries that pass, from the semester start up to and including the date. */
	public List<Lesson> lessonsUntil(LocalDate last, java.util.function.Predicate<JSONObject> entries) {
		return lessonsBetween(semesterStart(), last, entries);
	}

	/** Every lesson of the entries that pass, on the days from first to last (inclusive), in order. */
	public List<Lesson> lessonsBetween(LocalDate first, LocalDate last, java.util.function.Predicate<JSONObject> entries) {
		List<Lesson> lessons = new ArrayList<Lesson>();
		for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
			for (Lesson lesson : lessonsOn(date)) {
				if (entries.test(lesson.curriculum)) {
					lessons.add(lesson);
				}
			}
		}
		return lessons;
	}

	// ---- students and attendance ----

	/** The students of a class, by student id. */
	public List<JSONObject> studentsOfClass(long classId) {
		List<JSONObject> students = new ArrayList<JSONObject>();
		for (JSONObject user : data.table("users")) {
			if (Json.num(user, "type") == 1 && Json.num(user, "classId") == classId) {
				students.add(user);
			}
		}
		Collections.sort(students, (a, b) -> Json.str(a, "studentId").compareTo(Json.str(b, "studentId")));
		return students;
	}

	/** The students who should attend a lesson. */
	public List<JSONObject> students(Lesson lesson) {
		List<JSONObject> students = new ArrayList<JSONObject>();
		for (long classId : lesson.classIds()) {
			students.addAll(studentsOfClass(classId));
		}
		return students;
	}

	private JSONObject record(long userId, Lesson lesson, int index) {
		for (JSONObject row : data.table("attendance")) {
			if (Json.num(row, "userId") == userId && Json.num(row, "curriculumId") == lesson.curriculumId()
					&& Json.num(row, "week") == lesson.week && Json.num(row, "classIndex") == index) {
				return row;
			}
		}
		return null;
	}

	/** Whether an approved leave of the student covers that period of that date. */
	public boolean onLeave(long userId, LocalDate date, int index) {
		for (JSONObject leave : data.table("leaves")) {
			long status = Json.num(leave, "status");
			if (Json.num(leave, "userId") != userId || (status != LEAVE_APPROVED && (status < 4 || status > 7))) {
				continue;
			}
			JSONArray days = leave.optJSONArray("days");
			for (int i = 0; days != null && i < days.length(); i++) {
				JSONObject day = days.optJSONObject(i);
				if (day == null || !date.format(DATE).equals(Json.str(day, "dayTime"))) {
					continue;
				}
				JSONArray indexes = day.optJSONArray("classIndexs");
				for (int j = 0; indexes != null && j < indexes.length(); j++) {
					if (indexes.optInt(j) == index) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A student's status in one period of a lesson: what was recorded; else 请假 under an approved
	 * leave; else 正常 once the period is over (signed in by beacon), 待签 until then.
	 */
	public int status(long userId, Lesson lesson, int index, LocalDateTime now) {
		JSONObject record = record(userId, lesson, index);
		if (record != null) {
			return (int) Json.num(record, "status");
		}
		if (onLeave(userId, lesson.date, index)) {
			return LEAVE;
		}
		return periodEnd(lesson.date, index).isAfter(now) ? WAITING : NORMAL;
	}

	/** The period of the lesson that counts now: the one under way, else the last one begun, else the first. */
	public int countingIndex(Lesson lesson, LocalDateTime now) {
		int counting = lesson.firstIndex();
		for (int index : lesson.indexes()) {
			if (!periodStart(lesson.date, index).minusMinutes(EARLY_MINUTES).isAfter(now)) {
				counting = index;
			}
		}
		return counting;
	}

	/** A student's status in the lesson as a whole: in its counting period. */
	public int status(long userId, Lesson lesson, LocalDateTime now) {
		return status(userId, lesson, countingIndex(lesson, now), now);
	}

	/** Records a status for a student in every period of a lesson. */
	public void setStatus(long userId, Lesson lesson, int status) throws JSONException {
		for (int index : lesson.indexes()) {
			JSONObject record = record(userId, lesson, index);
			if (record == null) {
				record = new JSONObject().put("userId", userId).put("curriculumId", lesson.curriculumId())
						.put("week", lesson.week).put("classIndex", index);
				data.table("attendance").add(record);
			}
			record.put("status", status);
		}
	}

	/** Counts by status (index 1..6) of the lesson's students now. */
	public int[] counts(Lesson lesson, LocalDateTime now) {
		int[] counts = new int[7];
		for (JSONObject student : students(lesson)) {
			counts[status(Json.num(student, "id"), lesson, now)]++;
		}
		return counts;
	}

	/**
	 * Counts by status (index 1..6) of a student's periods, in the lessons he takes part in on the
	 * days from first to last (inclusive), that have begun by now.
	 */
	public int[] studentCounts(JSONObject student, LocalDate first, LocalDate last, LocalDateTime now) {
		int[] counts = new int[7];
		long userId = Json.num(student, "id");
		for (Lesson lesson : lessonsBetween(first, last, c -> takesPart(student, c))) {
			for (int index : lesson.indexes()) {
				if (!periodStart(lesson.date, index).isAfter(now)) {
					counts[status(userId, lesson, index, now)]++;
				}
			}
		}
		return counts;
	}

	/**
	 * Counts by status (index 1..6) of the periods begun by now, in the lessons of the entries
	 * that pass (from the semester start), of their students that pass.
	 */
	public int[] periodCounts(java.util.function.Predicate<JSONObject> entries,
			java.util.function.Predicate<JSONObject> students, LocalDateTime now) {
		int[] counts = new int[7];
		for (Lesson lesson : lessonsUntil(now.toLocalDate(), entries)) {
			for (JSONObject student : students(lesson)) {
				if (!students.test(student)) {
					continue;
				}
				for (int index : lesson.indexes()) {
					if (!periodStart(lesson.date, index).isAfter(now)) {
						counts[status(Json.num(student, "id"), lesson, index, now)]++;
					}
				}
			}
		}
		return counts;
	}

	/** Present (正常, 迟到) over the periods with a status (旷课 .. 正常; not the 待签 ones), per {@link #rate(int, int)}. */
	public static float rate(int[] counts) {
		int expected = 0;
		for (int status = ABSENT; status <= NORMAL; status++) {
			expected += counts[status];
		}
		return rate(counts[NORMAL] + counts[LATE], expected);
	}

	/** Present (正常 or 迟到) over expected, as a percentage with one decimal; 0 with nobody expected. */
	public static float rate(int present, int expected) {
		return expected == 0 ? 0 : Math.round(present * 1000f / expected) / 10f;
	}
}
