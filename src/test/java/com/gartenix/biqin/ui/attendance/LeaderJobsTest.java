package com.gartenix.biqin.ui.attendance;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.teacher.ClassAttendanceDetailsActivity;
import com.gartenix.biqin.ui.teacher.HistoryAttendanceSearchActivity;
import com.gartenix.biqin.ui.teacher.HistoryDataActivity;
import com.gartenix.biqin.ui.teacher.HistoryUserDataQueryActivity;
import com.gartenix.biqin.ui.teacher.RealTimeDataListActivity;
import com.gartenix.biqin.ui.teacher.RealTimeDetailsActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListLeaderActivity;
import com.gartenix.biqin.ui.teacher.TeacherQueryCurriculumListActivity;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.stubserver.SchoolData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import unnamed.DateUtils;

import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.page;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.tapIn;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The school leader's jobs, one test a job: the real-time overview, the whole school's
 * charts and their drill-downs, today's instructors by period, the history lists
 * and the search.
 * <p>
 * In real time the elective 大学英语 (周静 T2004, for 软件1601班 and 机电1601班) is on now: 李娜
 * (软件1601班) 旷课, 王强 (机电1601班) 迟到, 张伟 and 赵敏 not yet signed (待签).
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderJobsTest {
	static final long ENGLISH = 64;
	static final long LI_NA = 1002;
	static final long WANG_QIANG = 1003;

	private SchoolData school;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		school = StandIn.fresh().data();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** 实时考勤 → 院系 (rates of the lessons on now, sorted) → a faculty's classes → a class's lesson. */
	@Test
	public void aLeaderFollowsTheLessonsOnNow() throws Exception {
		englishNow(school);
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealtimeListLeaderActivity.class);
		app.until(() -> Steps.text(page(app)).contains("信息工程系"));
		assertTrue(Steps.text(page(app)).contains("机电工程系\n50%\n>\n信息工程系\n0%\n"));
		app.click(R.id.right_sort);
		app.until(() -> Steps.text(page(app)).contains("信息工程系\n0%\n>\n机电工程系\n50%\n"));

		tapIn(app, page(app), "机电工程系");
		app.waitFor(RealTimeDataListActivity.class);
		app.until(() -> app.screenText().contains("机电1601班"));
		assertTrue(app.screenText().contains("机电工程系"));
		Steps.tap(app, app.view(R.id.recycler_list), "机电1601班");
		app.waitFor(RealTimeDetailsActivity.class);
		app.until(() -> app.screenText().contains("迟到1人"));
		assertTrue(app.screenText().contains("迟到1人\n王强\n"));
	}

	/**
	 * 历史考勤 → the whole school's day chart → 院系考勤 (today's faculties) → a faculty's
	 * classes that day → a class's students that day.
	 */
	@Test
	public void aLeaderFollowsTheSchoolsDayFromTheChartToAStudent() throws Exception {
		englishOver(school);
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		app.until(() -> text(page(app), R.id.tv_average_value).equals("75%"));
		assertEquals("全校日视图", text(page(app), R.id.tv_label));

		chartRow(app, "院系考勤");
		app.waitFor(LeaderDayFacultyActivity.class);
		app.until(() -> app.screenText().contains("信息工程系\n50%"));
		assertTrue(app.screenText().contains("院系考勤\n" + today()));
		assertTrue(app.screenText().contains("机电工程系\n100%\n>\n信息工程系\n50%"));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "信息工程系"), "信息工程系");
		app.waitFor(LeaderDayFacultyIndexActivity.class);
		app.until(() -> app.screenText().contains("软件1601班\n50%"));
		assertFalse(app.screenText().contains("机电1601班"));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "软件1601班"), "软件1601班");
		app.waitFor(ClassStudentAttendanceActivity.class);
		app.until(() -> app.screenText().contains("李娜"));
		assertTrue(app.screenText().contains(LocalDate.now().toString()));
	}

	/**
	 * The day view → 辅导员考勤 → today's periods → the instructors of a period → one's classes →
	 * a class's lesson; its × closes the whole chain.
	 */
	@Test
	public void aLeaderFollowsTodaysInstructorsByPeriod() throws Exception {
		englishOver(school);
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		chartRow(app, "辅导员考勤");
		app.waitFor(LeaderDayInstructorIndexListActivity.class);
		app.until(() -> app.screenText().contains("第5节"));
		assertTrue(app.screenText().contains("第5节\n共2个班级上课\n75%"));

		Steps.tap(app, Steps.row(app, R.id.recycler_list, "第5节"), "第5节");
		app.waitFor(LeaderDayInstructorListActivity.class);
		app.until(() -> app.screenText().contains("刘洋"));
		assertEquals("刘洋\n信息工程系\n50%\n", Steps.text(Steps.row(app, R.id.recycler_list, "刘洋")));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "刘洋"), "刘洋");
		app.waitFor(LeaderDayInstructorClassListActivity.class);
		app.until(() -> app.screenText().contains("软件1601班\n50%"));
		assertFalse(app.screenText().contains("机电1601班"));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "软件1601班"), "软件1601班");
		app.waitFor(AttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("旷课1人"));
		assertTrue(app.screenText().contains("旷课1人\n李娜\n"));

		app.click(R.id.ibtn_close);
		app.waitFor(MainStudentActivity.class);
		for (Activity screen : app.screens()) {
			assertFalse(screen.toString(), screen instanceof LeaderAttendanceActivity);
		}
	}

	/**
	 * 历史考勤 → 所有班级 → the faculties up to yesterday → a faculty's classes → a class's
	 * students → a student's record.
	 */
	@Test
	public void aLeaderBrowsesTheHistoryDownToAStudent() throws Exception {
		StandIn.twoWeeksOver();
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListLeaderActivity.class);
		app.until(() -> Steps.text(page(app)).contains("机电工程系"));
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		assertTrue(app.screenText().contains("历史考勤\n截至：" + yesterday));
		assertTrue(Steps.text(page(app)).contains("信息工程系\n91.7%\n>\n机电工程系\n81.3%\n"));

		tapIn(app, page(app), "信息工程系");
		app.waitFor(HistoryDataActivity.class);
		app.until(() -> app.screenText().contains("软件1601班"));
		Steps.tap(app, app.view(R.id.recycler_list), "软件1601班");
		app.waitFor(HistoryUserDataQueryActivity.class);
		app.until(() -> app.screenText().contains("李娜\n83.3%"));
		assertTrue(app.screenText().contains("综合出勤率 91.7%"));
		Steps.tap(app, app.view(R.id.recycler_list), "李娜");
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
		assertTrue(app.screenText().contains("Java程序设计"));
	}

	/** The history list's search → a name → a teacher who also instructs, as each. */
	@Test
	public void aLeaderSearchesAndOpensWhatHeFinds() throws Exception {
		StandIn.twoWeeksOver();
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListLeaderActivity.class);
		app.click(R.id.btn_search);
		app.waitFor(HistoryAttendanceSearchActivity.class);
		app.type(R.id.et_search, "周").click(R.id.btn_search);
		app.until(() -> app.screenText().contains("周静"));
		assertTrue(Steps.text(app.view(R.id.recycler_list)).contains("周静\n(工号：T2004)\n周静\n(工号：T2004)\n"));

		Steps.tap(app, app.view(R.id.recycler_list), "周静");
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		app.until(() -> app.screenText().contains("机械制图"));
		app.back().waitFor(HistoryAttendanceSearchActivity.class);
		((RecyclerView) app.view(R.id.recycler_list)).findViewHolderForAdapterPosition(2).itemView.performClick(); // the second
		app.step();
		app.waitFor(ClassAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("机电1601班"));
		assertTrue(app.screenText().contains("周静"));
	}

	/** Taps a row under the chart on the page on show (a person scrolls to it). */
	static void chartRow(App app, String title) throws Exception {
		Steps.row(app, (RecyclerView) page(app).findViewById(R.id.recycler_list), title).performClick();
		app.step();
	}

	/** Today as the day screens show it: the date and its weekday. */
	static String today() {
		return LocalDate.now() + " " + DateUtils.getWeekday(LocalDate.now().toString());
	}

	/** 大学英语 on now, the only lesson of the day: 李娜 旷课, 王强 迟到, the others 待签. */
	static void englishNow(SchoolData school) throws Exception {
		JSONObject entry = StandIn.lessonNow(StandIn.only(ENGLISH).getLong("id"));
		int week = school.timetable().weekOf(LocalDate.now());
		entry.put("startWeek", week); // this week's lesson only
		school.table("attendance").add(record(LI_NA, week, 1));
		school.table("attendance").add(record(WANG_QIANG, week, 2));
	}

	/**
	 * 大学英语 today, over since a minute ago (the semester began two weeks before this one), the
	 * only lesson of the day: 李娜 旷课, 王强 迟到, 张伟 and 赵敏 正常.
	 */
	static void englishOver(SchoolData school) throws Exception {
		englishNow(school);
		LocalDateTime now = LocalDateTime.now();
		if (now.toLocalTime().isBefore(LocalTime.of(0, 2))) { // a period over today needs a minute of it
			Thread.sleep(Duration.between(now, now.toLocalDate().atTime(0, 2, 1)).toMillis());
		}
		LocalTime end = LocalTime.now().minusMinutes(1);
		LocalTime start = end.minusMinutes(45).isAfter(end) ? LocalTime.MIDNIGHT : end.minusMinutes(45);
		DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
		school.timetable().classTime(5).put("startTime", start.format(hm)).put("endTime", end.format(hm));
	}

	private static JSONObject record(long userId, int week, int status) throws Exception {
		return new JSONObject().put("userId", userId).put("curriculumId", ENGLISH).put("week", week)
				.put("classIndex", 5).put("status", status);
	}
}
