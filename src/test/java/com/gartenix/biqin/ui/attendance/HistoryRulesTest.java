package com.gartenix.biqin.ui.attendance;

import android.support.v4.view.ViewPager;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.teacher.HistoryUserDataQuery2Activity;
import com.gartenix.biqin.ui.teacher.RealtimeListInstructorActivity;
import com.gartenix.stubserver.SchoolData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;

import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.WEEK_1;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.page;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.tapIn;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the history jobs rest on: which classes each role sees, how rates count 迟到, 早退
 * and 请假, where each period's rows lead, and the checks on correcting a past lesson. The
 * school as in {@link HistoryJobsTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {
	private static final long ZHANG_WEI = 1001; // 软件1601班, the class cadre

	private SchoolData school;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		school = StandIn.fresh().data();
		StandIn.twoWeeksOver();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/**
	 * A teacher-and-instructor (T2004) counts as the instructor of 机电1601班 only, over all its
	 * lessons, 大学英语 included; a leader sees every class.
	 */
	@Test
	public void eachRoleSeesItsOwnClasses() throws Exception {
		App app = App.loggedIn("T2004", "555555");
		app.click(R.id.iv_home_header_history);
		app.waitFor(InstructorAttendaceActivity.class);
		// 机电1601班: 16 periods, 王强 早退 once (not present) and 迟到 once (present), 赵敏 旷课 twice
		app.until(() -> text(page(app), R.id.tv_average_value).equals("81.3%"));
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListInstructorActivity.class);
		app.until(() -> app.screenText().contains("机电1601班\n81.3%"));
		assertFalse(app.screenText().contains("软件1601班"));

		App leader = App.loggedIn("T2003", "444444");
		leader.click(R.id.iv_home_header_history);
		leader.waitFor(LeaderAttendanceActivity.class);
		leader.until(() -> Steps.text(page(leader)).contains("班级考勤"));
		tapIn(leader, page(leader), "班级考勤");
		leader.waitFor(LeaderDayClassIndexActivity.class);
		leader.until(() -> leader.screenText().contains("机电1601班"));
		assertTrue(leader.screenText().contains("软件1601班"));
	}

	/**
	 * A rate is present (正常, 迟到) over expected periods, where 早退 and 请假 count as expected
	 * but not present; a lesson's grids show a student's first period that is not 正常.
	 */
	@Test
	public void ratesCountLateAsPresentAndLeftEarlyAndLeaveAsAbsent() throws Exception {
		leave(ZHANG_WEI, WEEK_1.plusDays(2), 3, 4); // 数据库原理, Wednesday of week 1
		school.table("attendance").add(new JSONObject().put("userId", ZHANG_WEI).put("curriculumId", 61)
				.put("week", 2).put("classIndex", 2).put("status", 3));
		App app = App.loggedIn("T2002", "333333");
		app.click(R.id.iv_home_header_history);
		app.waitFor(InstructorAttendaceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListInstructorActivity.class);
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "软件1601班"), "软件1601班");
		app.waitFor(HistoryUserDataQuery2Activity.class);
		// 张伟 9 of 12 (迟到 counts, 早退 and two 请假 do not), 李娜 10 of 12
		app.until(() -> app.screenText().contains("张伟\n考勤干部\n75%"));
		assertTrue(app.screenText().contains("李娜\n83.3%"));
		assertTrue(app.screenText().contains("综合出勤率 79.2%"));

		App teacher = App.loggedIn("T2001", "222222");
		teacher.click(R.id.iv_home_header_history);
		teacher.waitFor(TeacherAttendaceActivity.class);
		teacher.until(() -> Steps.text(page(teacher)).contains("数据库原理"));
		tapIn(teacher, page(teacher), "数据库原理");
		teacher.waitFor(TeacherInstructorDayActivity.class);
		((ViewPager) teacher.view(R.id.viewpager)).setCurrentItem(2);
		teacher.until(() -> Steps.text(page(teacher)).contains("第3节:"));
		String section = Steps.text(page(teacher));
		assertTrue(section, section.contains("实到: 1人\n到课率: 50%\n旷课率: 0%  0人\n迟到率: 50%  1人\n早退率: 0%  0人\n请假率: 50%  1人"));
		tapIn(teacher, page(teacher), "第3节:");
		teacher.waitFor(AttendanceDetailsActivity.class);
		teacher.until(() -> teacher.screenText().contains("请假1人"));
		assertTrue(teacher.screenText().contains("迟到1人\n李娜\n"));
		assertTrue(teacher.screenText().contains("请假1人\n张伟\n"));
	}

	/** A month's classes lead to their students by month; a leader's day classes to theirs on the day. */
	@Test
	public void eachPeriodOpensItsStudentsForThatPeriod() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		app.click(R.id.iv_home_header_history);
		app.waitFor(TeacherAttendaceActivity.class);
		app.click(R.id.rl_attendance_mouth);
		app.until(() -> text(page(app), R.id.tv_label).equals("授课月视图") && Steps.text(page(app)).contains("软件1601班"));
		tapIn(app, page(app), "软件1601班");
		app.waitFor(ClassStudentAttendanceActivity.class);
		app.until(() -> app.screenText().contains("李娜"));
		assertTrue(app.screenText().contains(String.format("%02d月", LocalDate.now().getMonthValue())));

		App leader = App.loggedIn("T2003", "444444");
		leader.click(R.id.iv_home_header_history);
		leader.waitFor(LeaderAttendanceActivity.class);
		leader.until(() -> Steps.text(page(leader)).contains("班级考勤"));
		tapIn(leader, page(leader), "班级考勤");
		leader.waitFor(LeaderDayClassIndexActivity.class);
		leader.until(() -> leader.screenText().contains("机电1601班"));
		Steps.tap(leader, Steps.row(leader, R.id.recycler_list, "机电1601班"), "机电1601班");
		leader.waitFor(ClassStudentAttendanceActivity.class);
		leader.until(() -> leader.screenText().contains("赵敏"));
		assertTrue(leader.screenText().contains(LocalDate.now().toString()));
		assertFalse(leader.screenText().contains("周"));
	}

	/**
	 * A correction: none once the semester has ended; a 请假 period is not changed by hand; the
	 * status must change.
	 */
	@Test
	public void aCorrectionNeedsTheSemesterAChangeAndNoLeave() throws Exception {
		leave(ZHANG_WEI, WEEK_1, 1, 2); // Java, Monday of week 1
		App app = App.loggedIn("T2002", "333333");
		openCourse(app, "张伟", "Java程序设计", WEEK_1);
		app.until(() -> Steps.text(page(app)).contains("请假"));
		tapIn(app, page(app), "第一节");
		assertEquals("请假状态不可以手动改变", App.toast());
		assertNull(App.dialog("迟到"));

		month(app, WEEK_1, WEEK_1.plusWeeks(1));
		((ViewPager) app.view(R.id.viewpager)).setCurrentItem(1); // 正常
		app.until(() -> Steps.text(page(app)).contains("第二节"));
		tapIn(app, page(app), "第二节");
		Steps.tap(app, App.dialog("正常").getWindow().getDecorView(), "正常");
		assertEquals("状态没有改变", App.toast());

		school.object("semester").put("weeks", 2); // it ended last Sunday
		App after = App.loggedIn("T2002", "333333");
		openCourse(after, "李娜", "Java程序设计", WEEK_1);
		after.until(() -> Steps.text(page(after)).contains("旷课"));
		tapIn(after, page(after), "第一节");
		assertNull(App.dialog("迟到"));
	}

	// ---------------------------------------------------------------------------------------

	/** An approved leave of the student for the periods of the day. */
	private void leave(long userId, LocalDate day, int... periods) throws Exception {
		school.table("leaves").add(new JSONObject().put("id", 90).put("userId", userId).put("type", 1)
				.put("status", 1).put("days", new JSONArray().put(new JSONObject().put("dayTime", day.toString())
						.put("classIndexs", new JSONArray(periods)))));
	}

	/** Mine → 学生 → … → the course's periods, in the month of the day. */
	private static void openCourse(App app, String student, String course, LocalDate day) throws Exception {
		HistoryJobsTest.openRecord(app, student, course);
		month(app, WEEK_1, day);
	}

	/** From the month of one day to that of another, with the ◀ ▶ buttons. */
	private static void month(App app, LocalDate from, LocalDate to) throws Exception {
		long months = ChronoUnit.MONTHS.between(YearMonth.from(from), YearMonth.from(to));
		for (int i = 0; i < Math.abs(months); i++) {
			app.click(months > 0 ? R.id.iv_right : R.id.iv_left);
		}
	}
}
