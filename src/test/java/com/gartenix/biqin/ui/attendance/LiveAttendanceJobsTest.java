/*
 * Robolectric tests that drive the live attendance screens of a lesson under way, with the app
 * talking to a local server whose school data each test adjusts first. Each test picks one
 * curriculum with StandIn.only, which returns its timetable entry, and places it in the current
 * period with lessonNow. Some tests also set a student's status through the timetable. The test
 * then logs in through panel, manualSignIn or signInDetails, taps, and polls with App.until until
 * the screen text shows the expected state. The server starts once per class, each test gets fresh
 * data, and pending work is settled after it. inZone shifts the default time zone so the app's
 * time gates can be tested without moving the clock.
 */
package com.gartenix.biqin.ui.attendance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.FeedbackListActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.student.ManualSignInActivity;
import com.gartenix.biqin.ui.student.QuestionFeedbackActivity;
import com.gartenix.biqin.ui.student.SignInDetailActivity;
import com.gartenix.biqin.ui.teacher.RealTimeDetailsActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListInstructorActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.stubserver.Timetable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live attendance of the lesson under way: the cadre's and the teacher's manual attendance,
 * the lesson's problem reports, the teacher's and the instructor's live
 * views, the sign-in details with their problem report, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAttendanceJobsTest {
	private static final long JAVA = 61; // 陈明 (T2001) teaches 软件1601班: 张伟 (the cadre, 1001), 李娜 (1002)
	private static final long ENGLISH = 64; // 周静 (T2004) teaches 软件1601班 and 机电1601班: 王强 (1003), 赵敏 (1004)
	/**
	 * Class ids passed to today() to pick one class's share of a lesson; the status tests use them
	 * so each status lands in the right class.
	 */
	private static final long SOFTWARE_CLASS = 101;
	private static final long MECHANICS_CLASS = 102;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Each test gets fresh data, so statuses and reports added by one test do not show up in the
	 * next.
	 */
	@Before
	public void fresh() throws Exception {
		StandIn.fresh();
	}

	/**
	 * Settling also happens mid-test (see the sign-in details tests), before tapping a button that
	 * needs a loaded answer.
	 */
	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void theCadreCorrectsAStudentAndSignsEveryoneInAndTheHomePanelCountsIt() throws Exception {
		// The returned entry is kept so the lesson's end can be read from the timetable.
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		App app = manualSignIn("2016110101", "123456");
		// No statuses are set, so both students of 软件1601班 start as 待签 and every other tab counts
		// zero.
		assertEquals(Arrays.asList("待签\n(2)", "正常\n(0)", "旷课\n(0)", "迟到\n(0)", "早退\n(0)", "请假\n(0)"), tabs(app));
		// The countdown should match the time left to the lesson's end. The 5000 ms tolerance
		// covers the time between reading now and reading the view.
		long left = Duration.between(LocalDateTime.now(), today(entry, 0).end).toMillis();
		assertEquals(left, ((CountdownView) app.view(R.id.cv_time)).getRemainTime(), 5000);

		// A student's cell opens a choice dialog. Choosing 迟到 moves 李娜 from 待签 (2 → 1) to 迟到 (0 →
		// 1).
		student(app, "李娜").performClick();
		app.step();
		pick(app, "迟到");
		app.until(() -> "修改成功".equals(App.toast()));
		app.until(() -> tabs(app).get(3).equals("迟到\n(1)"));
		assertEquals("待签\n(1)", tabs(app).get(0));

		// Signing everyone in turns only the remaining 待签 student, 张伟, to 正常 (待签 1 → 0, 正常 0 → 1);
		// 李娜 stays 迟到.
		app.click(R.id.tv_whole_sign_in);
		Dialog confirm = App.dialog("全部签到");
		app.click(confirm, R.id.tv_dialog_confirm);
		app.until(() -> "全部签到成功！".equals(App.toast()));
		app.until(() -> tabs(app).get(1).equals("正常\n(1)") && tabs(app).get(0).equals("待签\n(0)"));

		// Back home, the panel counts 实到 as 2, one 正常 and one 迟到, so a late student counts as
		// present.
		app.back();
		app.waitFor(MainStudentActivity.class);
		// 应到, 实到, 迟到
		app.until(() -> text(app, R.id.tv_home_header_real_to).equals("2") && text(app, R.id.tv_home_header_late).equals("1"));
	}

	@Test
	public void theCadreReadsTheProblemReportsAboutTheLessonsSubject() throws Exception {
		StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		App app = manualSignIn("2016110101", "123456");
		app.click(R.id.right_icon);
		app.waitFor(FeedbackListActivity.class);
		// 李娜's report about a Java lesson of week 1, where she is recorded 旷课
		View row = Steps.row(app, R.id.rv_message, "李娜");
		assertTrue(Steps.text(row), Steps.text(row).contains("第1节\n旷课\n考勤有误"));
	}

	@Test
	public void theTeacherWatchesWhoIsMissingFromHisLessonNow() throws Exception {
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		// start() is called again only to reach the server's data. 李娜 (1002) is set 旷课 in 软件1601班,
		// so the teacher's details list exactly her as absent.
		StandIn.start().data().timetable().setStatus(1002, today(entry, SOFTWARE_CLASS), Timetable.ABSENT);
		App app = panel("T2001", "222222");
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealTimeDetailsActivity.class);
		app.until(() -> text(app, R.id.tv_realtime_absenteeism).equals("旷课1人"));
		assertEquals("Java程序设计", text(app, R.id.tv_realtime_details_subjectname));
		assertEquals("软件1601班", text(app, R.id.tv_realtime_details_class));
		assertEquals("第1节", text(app, R.id.tv_realtime_details_class_index));
		assertEquals("李娜\n", Steps.text(app.view(R.id.recycler_absenteeism)));
		assertEquals("迟到0人", text(app, R.id.tv_realtime_late));
	}

	@Test
	public void theTeacherOfSeveralClassesConfirmsOneClassAndItsRowCountsIt() throws Exception {
		StandIn.only(ENGLISH);
		StandIn.lessonNow(ENGLISH);
		// T2004 teaches both classes, so the home panel shows one row per class; the second row is
		// 机电1601班.
		App app = panel("T2004", "555555");
		RecyclerView rows = (RecyclerView) app.view(R.id.recycle_home_header_muticlass);
		app.until(() -> rows.getChildCount() == 2);
		rows.getChildAt(1).performClick();
		app.waitFor(ManualSignInActivity.class);
		app.until(() -> tabs(app).size() == 6 && tabs(app).get(0).equals("待签\n(2)"));

		student(app, "赵敏").performClick();
		app.step();
		// Setting 赵敏 to 正常 in 机电1601班 raises that row to 实到1人, while 软件1601班 stays at 0.
		pick(app, "正常");
		app.until(() -> "修改成功".equals(App.toast()));
		app.until(() -> tabs(app).get(1).equals("正常\n(1)"));

		app.back();
		app.waitFor(MainStudentActivity.class);
		app.until(() -> Steps.text(rows.getChildAt(1)).equals("机电1601班\n应到2人 实到1人\n"));
		assertEquals("软件1601班\n应到2人 实到0人\n", Steps.text(rows.getChildAt(0)));
	}

	@Test
	public void theInstructorOpensTheLiveFiguresOfHisClassInALesson() throws Exception {
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		// Only 张伟 of the two students in 软件1601班 is 正常, so the instructor's row reads 50%.
		StandIn.start().data().timetable().setStatus(1001, today(entry, SOFTWARE_CLASS), Timetable.NORMAL);
		App app = App.loggedIn("T2002", "333333");
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealtimeListInstructorActivity.class);
		View row = Steps.row(app, R.id.recycler_list, "软件1601班");
		assertTrue(Steps.text(row), Steps.text(row).startsWith("软件1601班\n50%\n"));
		row.performClick();
		app.waitFor(RealTimeDetailsActivity.class);
		app.until(() -> text(app, R.id.tv_realtime_details_class).equals("软件1601班"));
		assertEquals("Java程序设计", text(app, R.id.tv_realtime_details_subjectname));
		assertEquals("陈明", text(app, R.id.tv_realtime_details_teacher));
	}

	@Test
	public void fromTheSignInDetailsTheCadreTakesAttendanceAndAClassmateReportsAProblem() throws Exception {
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		// The button reads 手动考勤 here because the account is the curriculum's attendance officer
		// (1001, set in signInDetails).
		App app = signInDetails("2016110101", "123456", entry);
		app.until(() -> text(app, R.id.btn_right).equals("手动考勤"));
		StandIn.settle(); // the details' answer, which names the lesson, has landed
		app.step().click(R.id.btn_right);
		app.waitFor(ManualSignInActivity.class);
		app.until(() -> tabs(app).size() == 6 && tabs(app).get(0).equals("待签\n(2)"));

		// Another student of the same class sees 问题反馈 instead.
		App member = signInDetails("2016110102", "234567", entry);
		member.until(() -> text(member, R.id.btn_right).equals("问题反馈"));
		StandIn.settle();
		member.step().click(R.id.btn_right);
		member.waitFor(QuestionFeedbackActivity.class);
		// Submitting with no box ticked only shows a toast; ticking cb_01 then stores errorType 1.
		member.click(R.id.tv_put);
		assertEquals("请选择需要反馈的问题", App.toast());
		member.view(R.id.cb_01).performClick();
		member.click(R.id.tv_put);
		member.waitFor(SignInDetailActivity.class);
		member.until(() -> ShadowToast.showedToast("提交成功"));
		// The new report comes after the one already in the data, hence index 1 and a size of 2.
		List<JSONObject> reports = StandIn.start().data().table("reports"); // the data file's one, then this
		assertEquals(2, reports.size());
		assertEquals(Arrays.asList(1002L, JAVA, 1L), Arrays.asList(reports.get(1).getLong("userId"),
				reports.get(1).getLong("curriculumId"), reports.get(1).getLong("errorType")));
	}

	@Test
	public void manualAttendanceKeepsLeaveAndSignsEveryoneInOnlyDuringTheLessonWhoseEndClosesIt() throws Exception {
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		// With 李娜 on leave, she is counted under 请假 and tapping her opens no status choice.
		StandIn.start().data().timetable().setStatus(1002, today(entry, SOFTWARE_CLASS), Timetable.LEAVE);
		App app = manualSignIn("2016110101", "123456");
		assertEquals("请假\n(1)", tabs(app).get(5));
		((ViewPager) app.view(R.id.viewpager)).setCurrentItem(5);
		app.step();
		student(app, "李娜").performClick();
		app.step();
		assertNull(App.dialog("旷课"));

		// read in a zone six hours behind, the lesson has not begun; in one six hours ahead, it is over
		inZone(-6, () -> app.click(R.id.tv_whole_sign_in));
		assertEquals("还没有上课，不能全部签到", App.toast());
		inZone(6, () -> app.click(R.id.tv_whole_sign_in));
		assertEquals("课已经上完了，不能全部签到", App.toast());
		assertNull(App.dialog("全部签到"));

		// the countdown runs to the lesson's end, which closes the screen
		long left = ((CountdownView) app.view(R.id.cv_time)).getRemainTime();
		// Idling the main looper past the remaining time (plus two seconds) lets the countdown
		// finish, and its end closes the screen back to home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left).plusSeconds(2));
		app.waitFor(MainStudentActivity.class);
		assertTrue(ShadowToast.showedToast("下课时间到，不能手动考勤了"));
	}

	@Test
	public void theLiveClassListSortsByAttendanceAndSearchesByName() throws Exception {
		JSONObject entry = StandIn.only(ENGLISH);
		StandIn.lessonNow(ENGLISH);
		Timetable timetable = StandIn.start().data().timetable();
		// 软件1601班 has one 正常 of two students, so 50%. 机电1601班 has one 迟到 and one 正常, so 100%,
		// because a late student counts as attended.
		timetable.setStatus(1001, today(entry, SOFTWARE_CLASS), Timetable.NORMAL);
		timetable.setStatus(1003, today(entry, MECHANICS_CLASS), Timetable.LATE);
		timetable.setStatus(1004, today(entry, MECHANICS_CLASS), Timetable.NORMAL);
		App app = App.loggedIn("T2004", "555555"); // teaches both classes, instructs 机电1601班
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealtimeListInstructorActivity.class);
		// The list starts with the higher rate first; right_sort reverses it.
		app.until(() -> classRows(app).equals(Arrays.asList("机电1601班 100%", "软件1601班 50%")));
		app.click(R.id.right_sort);
		app.until(() -> classRows(app).equals(Arrays.asList("软件1601班 50%", "机电1601班 100%")));

		// A search text of only a space is rejected like an empty one.
		app.type(R.id.et_search, " ").click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());
		app.type(R.id.et_search, "机电").click(R.id.btn_search);
		app.until(() -> classRows(app).equals(Arrays.asList("机电1601班 100%")));
	}

	@Test
	public void theProblemReportListLoadsItsNextPageWhenScrolledToItsEnd() throws Exception {
		StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		List<JSONObject> reports = StandIn.start().data().table("reports");
		// Minutes 10 to 29 give 20 reports (ids 110 to 129) and keep the minute two digits wide.
		// All of them are newer than 李娜's report, so hers falls beyond the first page.
		for (int minute = 10; minute < 30; minute++) { // 20 reports by 张伟, newer than 李娜's
			reports.add(new JSONObject().put("id", 100 + minute).put("userId", 1001).put("curriculumId", JAVA)
					.put("week", 2).put("classIndex", 1).put("errorType", 4).put("timestamp", "2026-09-14 08:" + minute + ":00"));
		}
		App app = manualSignIn("2016110101", "123456");
		app.click(R.id.right_icon);
		FeedbackListActivity list = app.waitFor(FeedbackListActivity.class);
		Steps.row(app, R.id.rv_message, "张伟");
		// 李娜's older report appears only after the list is scrolled to its end and the next page
		// has loaded.
		list.mRv.scrollBy(0, 100000);
		Steps.row(app, R.id.rv_message, "李娜");
	}

	@Test
	public void theSignInDetailsOpenManualAttendanceOnlyFromTheStartTillFiveMinutesAfterTheEnd() throws Exception {
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		// The ±6 hour shifts put the clock before the start and well past five minutes after the
		// end. Both are refused, and the details screen stays open.
		App app = signInDetails("2016110101", "123456", entry);
		app.until(() -> text(app, R.id.btn_right).equals("手动考勤"));
		StandIn.settle();
		app.step();
		inZone(-6, () -> app.click(R.id.btn_right));
		assertEquals("还没有上课，不能手动考勤", App.toast());
		inZone(6, () -> app.click(R.id.btn_right));
		assertEquals("课已经上完了，不能手动考勤", App.toast());
		assertTrue(app.current() instanceof SignInDetailActivity);
	}

	// ---------------------------------------------------------------------------------------

	/** The entry's lesson this week (where StandIn placed it), for one class. */
	private static Timetable.Lesson today(JSONObject entry, long classId) throws Exception {
		// The lesson is taken from the current week, which is where lessonNow placed the entry.
		Timetable timetable = StandIn.start().data().timetable();
		return timetable.lesson(entry, timetable.weekOf(LocalDate.now()), classId);
	}

	/** Runs the step with the default time zone moved by some hours, as if the clock read later or earlier. */
	private static void inZone(int hours, Step step) throws Exception {
		// The offset is read at the current instant, so daylight saving is included. The shift is
		// hours × 3 600 000 ms on a fixed-offset zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + hours * 3600000, "moved"));
		try {
			step.run();
		} finally {
			// The zone is restored in finally, so a failing step does not leave later steps and
			// tests in a shifted zone.
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Step is needed because Runnable cannot throw checked exceptions, and App.click and friends
	 * do.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** The rows of the live class list: "name rate". */
	private static List<String> classRows(App app) {
		// Only laid-out children are read. Rows whose name view is missing or hidden are skipped,
		// so only class rows remain.
		List<String> rows = new ArrayList<String>();
		RecyclerView list = (RecyclerView) app.view(R.id.recycler_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_name);
			if (name != null && name.getVisibility() == View.VISIBLE) {
				rows.add(name.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_item_attendance)).getText());
			}
		}
		return rows;
	}

	/** Logs in and opens the manual attendance of the lesson on now from the home panel. */
	private static App manualSignIn(String account, String password) throws Exception {
		App app = panel(account, password);
		app.click(R.id.tv_home_header_manual_attendance);
		app.waitFor(ManualSignInActivity.class);
		// Waiting for all six tabs ensures the tab titles and their counts are in place before a
		// test reads them.
		app.until(() -> tabs(app).size() == 6);
		return app;
	}

	/**
	 * Logs in and opens the sign-in details of the entry's lesson today, handed the lesson as the
	 * home panel holds it (nothing in the app opens that screen).
	 */
	private static App signInDetails(String account, String password, JSONObject entry) throws Exception {
		App app = App.loggedIn(account, password);
		// Waits for AppConstants.settingResponse to be set by the login before the details screen
		// is opened.
		app.until(() -> AppConstants.settingResponse != null);
		Timetable.Lesson lesson = today(entry, 0);
		Curriculum curriculum = new Curriculum();
		curriculum.setSubjectId(lesson.curriculum.getLong("subjectId"));
		// The week field gets the lesson's day within the week, and the class index is the
		// lesson's first period.
		curriculum.setWeek(Timetable.dayInWeek(lesson.date));
		curriculum.setClassIndex(lesson.firstIndex());
		// Start and end use the timetable's DATE_TIME format; the screen's time gates are judged
		// against these.
		curriculum.setStartTime(lesson.start.format(Timetable.DATE_TIME));
		curriculum.setEndTime(lesson.end.format(Timetable.DATE_TIME));
		User cadre = new User();
		// Making 1001 (张伟) the attendance officer is what gives his account 手动考勤 and other
		// students 问题反馈.
		cadre.setId(1001);
		curriculum.setAttendanceOfficer(cadre);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Curriculum", curriculum);
		// The curriculum travels as a Serializable under "Curriculum" inside a bundle stored as
		// the "INTENT_BUNDLE" extra.
		app.current().startActivity(new Intent(app.current(), SignInDetailActivity.class).putExtra("INTENT_BUNDLE", bundle));
		app.waitFor(SignInDetailActivity.class);
		return app;
	}

	/** Logs in and waits for the home tab's lesson panel. */
	private static App panel(String account, String password) throws Exception {
		App app = App.loggedIn(account, password);
		app.until(() -> {
			// Before the home layout is in place findViewById can return null, so the null check
			// keeps the poll from throwing.
			View panel = app.current().findViewById(R.id.ll_home_header_attendance);
			return panel != null && panel.getVisibility() == View.VISIBLE;
		});
		return app;
	}

	private static String text(App app, int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** The titles of the attendance screen's state tabs. */
	private static List<String> tabs(App app) {
		List<String> titles = new ArrayList<String>();
		View view = app.current().findViewById(R.id.sliding_tabs);
		// An empty list is returned when there is no tab bar, so checks like size() == 6 keep
		// polling instead of failing.
		if (view != null) {
			TabLayout tabs = (TabLayout) view;
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.add(String.valueOf(tabs.getTabAt(i).getText()));
			}
		}
		return titles;
	}

	/** The student's cell in the list of the state tab showing, once it is there. */
	private static View student(App app, String name) throws Exception {
		ViewPager pager = (ViewPager) app.view(R.id.viewpager);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_list);
		// A one-element array carries the match out of the lambda, which cannot assign a local
		// variable; if several cells match, the last one wins.
		View[] found = new View[1];
		app.until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Steps.text(list.getChildAt(i)).contains(name)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps a choice of the list picker showing. */
	private static void pick(App app, String choice) throws Exception {
		// The dialog is found by the choice's own text, and the tap is made by text inside its
		// decor view.
		Dialog picker = App.dialog(choice);
		Steps.tap(app, picker.getWindow().getDecorView(), choice);
	}
}
