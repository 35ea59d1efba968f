package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.teacher.RealTimeDetailsActivity;
import com.gartenix.business.model.ClassTime;
import com.gartenix.stubserver.SchoolServer;
import com.gartenix.stubserver.Timetable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import unnamed.AppConstants;
import unnamed.AttendanceHelper;
import unnamed.BaseRecyclerAdapter;
import unnamed.ContactFragment;
import unnamed.CourseScheduleFragment;
import unnamed.HomeFragment;
import unnamed.MineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and its home tab: the lesson panel with its counts, a student's own
 * periods, the banner ads, what each role is shown, and the lesson-window rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private static final long JAVA = 61; // 陈明 (T2001) teaches 软件1601班 (张伟 the cadre, 李娜)
	private static final long ENGLISH = 64; // 周静 (T2004) teaches 软件1601班 and 机电1601班 (王强, 赵敏)
	private static final long SOFTWARE_CLASS = 101;
	private static final long MECHANICS_CLASS = 102;
	private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
	private static final int[] HEADER_ICONS = {R.id.iv_home_header_my_curriculum, R.id.iv_home_header_leave,
			R.id.iv_home_header_wanning, R.id.iv_home_header_real_time, R.id.iv_home_header_history,
			R.id.iv_home_header_publish_notify, R.id.iv_home_header_classroom};

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void fresh() throws Exception {
		StandIn.fresh();
	}

	/** The answers still on their way reach the app in this test, not in the next one. */
	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void aStudentSeesTheLessonOnNowWithItsCountsAndTheSchoolsSettings() throws Exception {
		Timetable timetable = StandIn.start().data().timetable();
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);
		timetable.setStatus(1002, today(entry, SOFTWARE_CLASS), Timetable.LATE);

		App app = panel("2016110101", "123456");
		assertEquals("当前课(第1节)", text(app, R.id.tv_home_header_cuurent));
		assertEquals("Java程序设计", text(app, R.id.tv_home_header_title));
		assertEquals("陈明  A101", text(app, R.id.tv_home_header_classroom));
		assertEquals("星期" + "一二三四五六日".charAt(LocalDate.now().getDayOfWeek().getValue() - 1),
				text(app, R.id.tv_home_haeder_week));
		assertEquals("1节", text(app, R.id.tv_home_haeder_class_index));
		assertEquals("考勤干部：张伟", text(app, R.id.tv_home_haeder_attendance_officer));
		// 应到 2: 张伟 still to sign, 李娜 late (counted as there)
		assertEquals(Arrays.asList("2", "1", "1", "0", "0", "0"), counts(app));
		assertEquals(View.VISIBLE, app.view(R.id.tv_home_header_manual_attendance).getVisibility());

		ViewPager banner = (ViewPager) ((ViewGroup) app.view(R.id.ad_home_header)).getChildAt(0);
		app.until(() -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());

		AttendanceHelper db = AttendanceHelper.getInstance(app.current());
		assertEquals("10:00", db.findFirst(ClassTime.class, "indexs=?", new String[]{"3"}).getStartTime());

		// the settings are kept for the next start, which restores them before anything is asked
		app.until(() -> AppConstants.settingResponse != null && StandIn.answered());
		app.step();
		AppConstants.settingResponse = null;
		App.launch();
		assertEquals(20, AppConstants.settingResponse.getSemesterWeekNumber());
		assertEquals(timetable.semesterStart() + " 00:00:00", AppConstants.settingResponse.getSchoolStartTime());
		assertEquals(3, AppConstants.settingResponse.getTruantWarningRules().size());
	}

	@Test
	public void aTeacherSeesEachClassOfALessonHeldForSeveral() throws Exception {
		Timetable timetable = StandIn.start().data().timetable();
		JSONObject entry = StandIn.only(ENGLISH);
		StandIn.lessonNow(ENGLISH);
		timetable.setStatus(1001, today(entry, SOFTWARE_CLASS), Timetable.NORMAL);
		timetable.setStatus(1002, today(entry, SOFTWARE_CLASS), Timetable.LATE);
		timetable.setStatus(1003, today(entry, MECHANICS_CLASS), Timetable.ABSENT);

		App app = panel("T2004", "555555");
		assertEquals("当前课(选修)", text(app, R.id.tv_home_header_cuurent));
		RecyclerView rows = (RecyclerView) app.view(R.id.recycle_home_header_muticlass);
		app.until(() -> rows.getChildCount() == 2);
		assertEquals("软件1601班\n应到2人 实到2人\n", texts(rows.getChildAt(0)));
		assertEquals("机电1601班\n应到2人 实到0人\n", texts(rows.getChildAt(1)));
		assertEquals(View.GONE, app.view(R.id.ll_home_header_attandence_data).getVisibility());
		assertEquals(View.GONE, app.view(R.id.tv_home_header_manual_attendance).getVisibility());

		// a class's row hands its own lesson on to the attendance screen (taken off the queue here:
		// that screen is tested in LiveAttendanceJobsTest)
		rows.getChildAt(1).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ManualSignInActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(today(entry, MECHANICS_CLASS).id, next.getBundleExtra("INTENT_BUNDLE").getLong("curriculumId"));
	}

	@Test
	public void aStudentSeesHisOwnStatusInEachPeriodAndWhoTheCadreIs() throws Exception {
		Timetable timetable = StandIn.start().data().timetable();
		JSONObject entry = StandIn.only(JAVA);
		StandIn.lessonNow(JAVA);

		App app = panel("2016110102", "234567");
		assertEquals("当前课(第1节)", text(app, R.id.tv_home_header_cuurent));
		assertEquals("第1节\n待签\n", texts(app.view(R.id.recycle_home_header_class_index)));
		assertEquals("考勤干部：张伟", text(app, R.id.tv_home_haeder_attendance_officer));
		assertEquals(View.GONE, app.view(R.id.ll_home_header_attandence_data).getVisibility());
		assertEquals(View.GONE, app.view(R.id.tv_home_header_manual_attendance).getVisibility());

		timetable.setStatus(1002, today(entry, SOFTWARE_CLASS), Timetable.LATE);
		home(app).onRefresh();
		app.until(() -> texts(app.view(R.id.recycle_home_header_class_index)).equals("第1节\n迟到\n"));

		// an elective's 考勤员 is its own (王强, of 机电1601班), not her class's cadre
		StandIn.fresh();
		StandIn.only(ENGLISH);
		StandIn.lessonNow(ENGLISH);
		home(app).onRefresh();
		app.until(() -> text(app, R.id.tv_home_haeder_attendance_officer).equals("考勤员：王强"));
	}

	@Test
	public void aBannerAdOpensItsLinkAndAnAdWithoutOneDoesNothing() throws Exception {
		SchoolServer server = StandIn.start();
		App app = App.loggedIn("2016110102", "234567");
		ViewPager banner = (ViewPager) ((ViewGroup) app.view(R.id.ad_home_header)).getChildAt(0);
		app.until(() -> banner.getAdapter() != null && banner.getChildCount() == 2);

		tapPage(app, banner, 0);
		CommonWebViewActivity page = app.waitFor(CommonWebViewActivity.class);
		Bundle extras = page.getIntent().getBundleExtra("INTENT_BUNDLE");
		assertEquals(server.baseUrl() + "/index/cindex/aabout", extras.getString(CommonWebViewActivity.KEY_URL));
		assertTrue(app.screenText().contains("关于必勤"));
		app.back();
		app.waitFor(MainStudentActivity.class);
		StandIn.settle(); // coming back, the home tab loads its ads again and the banner starts over

		tapPage(app, banner, 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertTrue(app.current() instanceof MainStudentActivity);
	}

	@Test
	public void theMainScreenOpensForEveryRoleWithTheHomeIconsOfThatRole() throws Exception {
		SchoolServer server = StandIn.start();
		List<Integer> student = Arrays.asList(R.id.iv_home_header_my_curriculum, R.id.iv_home_header_leave,
				R.id.iv_home_header_wanning, R.id.iv_home_header_classroom);
		List<Integer> cadre = Arrays.asList(R.id.iv_home_header_my_curriculum, R.id.iv_home_header_leave,
				R.id.iv_home_header_publish_notify, R.id.iv_home_header_classroom);
		List<Integer> staff = Arrays.asList(R.id.iv_home_header_real_time, R.id.iv_home_header_history,
				R.id.iv_home_header_publish_notify, R.id.iv_home_header_classroom);
		// account, password, icons, message slots (no warning slot for types 2 and 4), asks for its lesson
		Object[][] roles = {
				{"2016110101", "123456", cadre, 4, true},
				{"2016110102", "234567", student, 4, true},
				{"T2001", "222222", staff, 3, true},
				{"T2002", "333333", staff, 4, false},
				{"T2003", "444444", staff, 3, false},
				{"T2004", "555555", staff, 4, true},
		};
		Class<?>[] tabClasses = {HomeFragment.class, CourseScheduleFragment.class, ContactFragment.class, MineFragment.class};
		for (Object[] role : roles) {
			int asked = server.hits("AttendanceDetails");
			App app = App.loggedIn((String) role[0], (String) role[1]);
			// each of the four tabs opens (Robolectric's TabHost keeps its own tab row, without clicks)
			TabHost tabs = (TabHost) app.view(android.R.id.tabhost);
			String[] titles = app.current().getResources().getStringArray(R.array.tab_student_titles);
			for (int tab : new int[]{1, 2, 3, 0}) {
				tabs.setCurrentTab(tab);
				app.step().step();
				assertEquals(titles[tab], tabs.getCurrentTabTag());
				assertTrue(tabClasses[tab].isInstance(tab(app, tab)));
			}
			app.until(StandIn::answered);
			assertEquals(role[0] + " icons", role[2], shownIcons(app));
			RecyclerView home = (RecyclerView) app.view(R.id.recycler_home);
			int slots = home.getAdapter().getItemCount() - ((BaseRecyclerAdapter<?>) home.getAdapter()).getHeaderCount();
			assertEquals(role[0] + " slots", role[3], slots);
			assertEquals(role[0] + " lesson asked", role[4], server.hits("AttendanceDetails") > asked);
		}
	}

	@Test
	public void aLessonIsCurrentFromFiveMinutesBeforeItsStartUntilItsEnd() throws Exception {
		StandIn.only(JAVA);
		StandIn.lessonTomorrow(JAVA);
		App app = panel("T2001", "222222");
		assertEquals("下次课", text(app, R.id.tv_home_header_cuurent));
		assertEquals(View.GONE, app.view(R.id.tv_home_header_manual_attendance).getVisibility());
		app.click(R.id.iv_home_header_real_time);
		assertTrue(ShadowToast.showedToast("暂时没有实时课程"));
		assertTrue(app.current() instanceof MainStudentActivity);

		// a lesson starting in three minutes is the current one
		StandIn.lessonNow(JAVA);
		LocalTime start = LocalTime.now().plusMinutes(3); // lessonNow leaves it before 23:57
		LocalTime end = start.plusMinutes(45).isBefore(start) ? LocalTime.of(23, 59) : start.plusMinutes(45);
		StandIn.start().data().timetable().classTime(1).put("startTime", start.format(HOUR_MINUTE))
				.put("endTime", end.format(HOUR_MINUTE));
		home(app).onRefresh();
		app.until(() -> text(app, R.id.tv_home_header_cuurent).equals("当前课(第1节)"));
		assertEquals("考勤确认", text(app, R.id.tv_home_header_manual_attendance));
		assertEquals(View.VISIBLE, app.view(R.id.tv_home_header_manual_attendance).getVisibility());
		app.click(R.id.iv_home_header_real_time);
		app.waitFor(RealTimeDetailsActivity.class);
		app.back();
		app.waitFor(MainStudentActivity.class);

		// hours later, the panel still showing that lesson: the clock is read in a zone six hours
		// ahead, so the lesson's end (a wall-clock time) lies hours back
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 6 * 3600000, "ahead"));
		try {
			app.click(R.id.tv_home_header_manual_attendance);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertTrue(ShadowToast.showedToast("课已经上完了，不能手动考勤"));
		assertTrue(app.current() instanceof MainStudentActivity);
	}

	// ---------------------------------------------------------------------------------------

	/** The entry's lesson this week (where StandIn placed it), for one class. */
	private static Timetable.Lesson today(JSONObject entry, long classId) throws Exception {
		Timetable timetable = StandIn.start().data().timetable();
		return timetable.lesson(entry, timetable.weekOf(LocalDate.now()), classId);
	}

	/** Logs in and waits for the home tab's lesson panel. */
	private static App panel(String account, String password) throws Exception {
		App app = App.loggedIn(account, password);
		app.until(() -> {
			View panel = app.current().findViewById(R.id.ll_home_header_attendance);
			return panel != null && panel.getVisibility() == View.VISIBLE;
		});
		return app;
	}

	private static Fragment tab(App app, int tab) {
		String tag = app.current().getResources().getStringArray(R.array.tab_student_titles)[tab];
		return ((MainStudentActivity) app.current()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static HomeFragment home(App app) {
		return (HomeFragment) tab(app, 0);
	}

	private static String text(App app, int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** 应到, 实到, 迟到, 早退, 旷课, 请假 as the panel shows them. */
	private static List<String> counts(App app) {
		List<String> counts = new ArrayList<String>();
		for (int id : new int[]{R.id.tv_home_header_should_be, R.id.tv_home_header_real_to, R.id.tv_home_header_late,
				R.id.tv_home_header_leave_early, R.id.tv_home_header_absenteeism, R.id.tv_home_header_leave}) {
			counts.add(text(app, id));
		}
		return counts;
	}

	private static List<Integer> shownIcons(App app) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int id : HEADER_ICONS) {
			if (app.view(id).getVisibility() == View.VISIBLE) {
				shown.add(id);
			}
		}
		return shown;
	}

	/** The texts of a view and the views in it, one a line. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps the banner's page of that ad, as a finger does on the page showing. */
	private static void tapPage(App app, ViewPager banner, int position) throws Exception {
		banner.setCurrentItem(position, false);
		app.step(); // a pager with new pages moves to the item on its next layout
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getLeft() == banner.getScrollX()) {
				page.performClick();
				app.step();
				return;
			}
		}
		throw new AssertionError("no page " + position + " on the banner");
	}
}
