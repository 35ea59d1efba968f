package com.gartenix.biqin.ui.attendance;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.teacher.ClassAttendanceDetailsActivity;
import com.gartenix.biqin.ui.teacher.HistoryAttendanceSearchActivity;
import com.gartenix.biqin.ui.teacher.HistoryUserDataQuery2Activity;
import com.gartenix.biqin.ui.teacher.RealTimeDataListActivity;
import com.gartenix.biqin.ui.teacher.RealTimeDetailsActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListLeaderActivity;
import com.gartenix.biqin.ui.teacher.TeacherQueryCurriculumListActivity;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.stubserver.SchoolData;
import com.gartenix.stubserver.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.page;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.tapIn;
import static com.gartenix.biqin.ui.attendance.HistoryJobsTest.text;
import static com.gartenix.biqin.ui.attendance.LeaderJobsTest.today;
import static com.gartenix.biqin.ui.attendance.LeaderJobsTest.chartRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the leader's jobs rest on: where each tab's and each chart row's rows lead, for which
 * period; "加载全部"; the search's checks; which user types get the school's screens. The school
 * as in {@link LeaderJobsTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderRulesTest {
	private SchoolServer server;
	private SchoolData school;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		server = StandIn.fresh();
		school = server.data();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/**
	 * In real time a class opens its lesson, an instructor his classes in lessons, a teacher the
	 * classes in his lesson; in history a class opens its students, an instructor his classes, a
	 * teacher his courses.
	 */
	@Test
	public void eachTabsRowsOpenTheirScreen() throws Exception {
		LeaderJobsTest.englishNow(school);
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealtimeListLeaderActivity.class);
		tab(app, 1, "机电1601班\n50%\n>\n软件1601班\n0%\n");
		tapIn(app, page(app), "软件1601班");
		app.waitFor(RealTimeDetailsActivity.class);
		app.until(() -> app.screenText().contains("旷课1人\n李娜\n"));
		app.back();
		tab(app, 2, "周静\n50%\n>\n刘洋\n0%\n");
		open(app, "周静", RealTimeDataListActivity.class, "机电1601班");
		assertFalse(app.screenText().contains("软件1601班"));
		app.back();
		tab(app, 3, "周静\n25%\n");
		open(app, "周静", RealTimeDataListActivity.class, "软件1601班");
		assertTrue(app.screenText().contains("机电1601班"));
		assertTrue(Steps.text(Steps.row(app, R.id.recycler_list, "软件1601班")).contains("考勤干部 \n张伟\n"));

		app.back().back().waitFor(MainStudentActivity.class);
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListLeaderActivity.class);
		tab(app, 1, "软件1601班");
		open(app, "软件1601班", HistoryUserDataQuery2Activity.class, "李娜");
		app.back();
		tab(app, 2, "刘洋");
		open(app, "刘洋", ClassAttendanceDetailsActivity.class, "软件1601班");
		assertFalse(app.screenText().contains("机电1601班"));
		app.back();
		tab(app, 3, "周静");
		open(app, "周静", TeacherQueryCurriculumListActivity.class, "大学英语");
	}

	/**
	 * Today's 班级考勤 lists every class on the day; 专业老师考勤 the periods → their teachers →
	 * a teacher's classes → a lesson; the week's and the month's rows each list the faculties,
	 * classes, instructors or teachers over that period (sortable), and a faculty its classes →
	 * a class's students over it.
	 */
	@Test
	public void eachChartRowListsItsPeriod() throws Exception {
		LeaderJobsTest.englishOver(school);
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		chartRow(app, "班级考勤");
		app.waitFor(LeaderDayClassIndexActivity.class);
		app.until(() -> app.screenText().contains("班级考勤\n" + today() + "\n下拉刷新\n机电1601班\n100%\n>\n软件1601班\n50%\n"));
		app.back().waitFor(LeaderAttendanceActivity.class);
		chartRow(app, "专业老师考勤");
		app.waitFor(LeaderDayTeacherIndexListActivity.class);
		app.until(() -> app.screenText().contains("第5节\n共1个教师授课\n75%"));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "第5节"), "第5节");
		app.until(() -> app.screenText().contains("周静\n机电工程系\n"));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "周静"), "周静");
		app.waitFor(LeaderDayTeacherClassListActivity.class);
		app.until(() -> app.screenText().contains("周静\n" + today() + " 第5节\n下拉刷新\n机电1601班\n100%\n>\n软件1601班\n50%\n"));
		Steps.tap(app, Steps.row(app, R.id.recycler_list, "软件1601班"), "软件1601班");
		app.waitFor(AttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("旷课1人\n李娜\n"));
		app.back().waitFor(LeaderDayTeacherClassListActivity.class);
		app.back().back().back().waitFor(LeaderAttendanceActivity.class);

		String week = "第" + school.timetable().weekOf(LocalDate.now()) + "周";
		String month = String.format("%02d月", LocalDate.now().getMonthValue());
		for (int view = 1; view <= 2; view++) {
			Class<? extends Activity> screen = view == 1 ? LeaderWeekActivity.class : LeaderMouthActivity.class;
			String period = view == 1 ? week : month;
			((ViewPager) app.view(R.id.viewpager)).setCurrentItem(view);
			app.step();
			chartRow(app, "班级考勤");
			app.waitFor(screen);
			app.until(() -> app.screenText().contains("班级考勤\n" + period + "\n下拉刷新\n机电1601班\n100%\n>\n软件1601班\n50%\n"));
			shadowOf(app.current()).clickMenuItem(R.id.action_screen);
			app.until(() -> app.screenText().contains("软件1601班\n50%\n>\n机电1601班\n100%\n"));
			app.back().waitFor(LeaderAttendanceActivity.class);
			chartRow(app, "辅导员考勤");
			app.waitFor(screen);
			app.until(() -> app.screenText().contains("辅导员考勤\n" + period + "\n下拉刷新\n周静\n机电工程系\n100%\n刘洋\n信息工程系\n50%\n"));
			app.back().waitFor(LeaderAttendanceActivity.class);
			chartRow(app, "专业老师考勤");
			app.waitFor(screen);
			app.until(() -> app.screenText().contains("专业老师考勤\n" + period + "\n下拉刷新\n周静\n机电工程系\n"));
			app.back().waitFor(LeaderAttendanceActivity.class);
			chartRow(app, "院系考勤");
			app.waitFor(screen);
			app.until(() -> app.screenText().contains("院系考勤\n" + period + "\n下拉刷新\n机电工程系\n100%\n>\n信息工程系\n50%\n"));
			Steps.tap(app, Steps.row(app, R.id.recycler_list, "信息工程系"), "信息工程系");
			app.waitFor(LeaderWeekOrMonthFacultyClassListActivity.class);
			app.until(() -> app.screenText().contains("信息工程系\n" + period + "\n下拉刷新\n软件1601班\n50%\n"));
			Steps.tap(app, Steps.row(app, R.id.recycler_list, "软件1601班"), "软件1601班");
			app.waitFor(ClassStudentAttendanceActivity.class);
			app.until(() -> app.screenText().contains("软件1601班\n" + period + "\n下拉刷新\n张伟\n100%\n李娜\n旷课:1节\n0%\n"));
			app.back().back().back().waitFor(LeaderAttendanceActivity.class);
		}
	}

	/** "加载全部" under the first ten faculties brings the rest into the list, on the same screen. */
	@Test
	public void loadAllBringsTheRestOfTheList() throws Exception {
		for (int i = 1; i <= 10; i++) {
			school.table("faculties").add(new JSONObject().put("id", 900 + i).put("name", "学院" + i));
		}
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_history);
		app.waitFor(LeaderAttendanceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListLeaderActivity.class);
		RecyclerView faculties = (RecyclerView) page(app).findViewById(R.id.recycler_list);
		View loadAll = Steps.row(app, faculties, "加载全部");
		assertEquals(1 + 10 + 1, faculties.getAdapter().getItemCount()); // the header row, ten faculties, 加载全部
		Steps.tap(app, loadAll, "加载全部");
		Steps.row(app, faculties, "学院10");
		assertEquals(1 + 12, faculties.getAdapter().getItemCount());
		assertTrue(app.current() instanceof RealtimeListLeaderActivity);
	}

	/**
	 * The search asks for a text before it asks the server and says when nothing matches; in real
	 * time a class opens its lesson, a student his record.
	 */
	@Test
	public void theSearchNeedsATextAndSaysWhenNothingMatches() throws Exception {
		LeaderJobsTest.englishNow(school);
		App app = App.loggedIn("T2003", "444444");
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealtimeListLeaderActivity.class);
		app.click(R.id.tv_seach);
		app.waitFor(HistoryAttendanceSearchActivity.class);
		int searches = server.hits("SearchList");
		app.click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());
		assertEquals(searches, server.hits("SearchList"));
		app.type(R.id.et_search, "不存在").click(R.id.btn_search);
		app.until(() -> "暂无搜索数据".equals(App.toast()));

		app.type(R.id.et_search, "机电").click(R.id.btn_search);
		app.until(() -> app.screenText().contains("机电1601班"));
		Steps.tap(app, app.view(R.id.recycler_list), "机电1601班");
		app.waitFor(RealTimeDetailsActivity.class);
		app.until(() -> app.screenText().contains("迟到1人\n王强\n"));
		app.back().waitFor(HistoryAttendanceSearchActivity.class);
		app.type(R.id.et_search, "2016110102").click(R.id.btn_search); // a student by his number
		app.until(() -> app.screenText().contains("李娜\n(学号：2016110102)"));
		Steps.tap(app, app.view(R.id.recycler_list), "李娜");
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
	}

	/** Teacher-and-leader, instructor-and-leader and all three get the school's screens, as the leader does. */
	@Test
	public void everyLeaderTypeGetsTheSchoolsScreens() throws Exception {
		String[][] leaders = {{"T2005", "666666"}, {"T2006", "777777"}, {"T2007", "888999"}};
		for (String[] leader : leaders) {
			App app = App.loggedIn(leader[0], leader[1]);
			app.click(R.id.iv_home_header_real_time);
			app.waitFor(RealtimeListLeaderActivity.class);
			app.back();
			app.click(R.id.iv_home_header_history);
			app.waitFor(LeaderAttendanceActivity.class);
			app.until(() -> "全校日视图".equals(text(page(app), R.id.tv_label)));
		}
	}

	/** Shows the tab of the overview as a tap on it does, once its rows show the text. */
	private static void tab(App app, int index, String rows) throws Exception {
		((ViewPager) app.view(R.id.viewpager)).setCurrentItem(index);
		app.until(() -> Steps.text(page(app)).contains(rows));
	}

	private static void open(App app, String row, Class<? extends Activity> screen, String shows) throws Exception {
		tapIn(app, page(app), row);
		app.waitFor(screen);
		app.until(() -> app.screenText().contains(shows));
	}
}
