/*
 * Drives the app under Robolectric through the timetable-approval screens and checks the screens,
 * a broadcast and the SchoolData reached through StandIn. Every login goes through week(), which
 * waits until the loaded school settings start on the date StandIn.inWeek3() returns.
 * timetableReview() then opens the Mine tab, taps the approve icon and turns ApproveActivity's
 * pager to its second page. classList() reads the class list from the current activity, so it only
 * works while an ApproveActivity is on screen.
 */
package com.gartenix.biqin.ui.teacher;

import android.support.v4.app.Fragment;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.EditCourseNewActivity;
import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolData;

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

import unnamed.AppConstants;
import unnamed.ClassListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An instructor reviews the timetable a class submitted and approves it; the pass button
 * only for a submitted one.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableApprovalJobsTest {
	/**
	 * Position of the student's timetable tab, passed to Steps.tab in the first test's student
	 * part.
	 */
	private static final int TAB_TIMETABLE = 1;

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before all tests; later calls to StandIn.start() are made only to reach its
		// data().
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		// JUnit runs this ahead of every test, so it comes before each test's data edits and
		// logins.
		StandIn.fresh();
	}

	@After
	public void settle() throws Exception {
		// Runs after each test, including one that failed.
		StandIn.settle();
	}

	@Test
	public void anInstructorApprovesTheTimetableHisClassSubmitted() throws Exception {
		App app = timetableReview("T2002", "333333");
		Steps.tap(app, classList(app), "软件1601班");
		app.waitFor(PendingApprovalActivity.class);
		app.until(() -> app.screenText().contains("数据库原理"));
		assertTrue(app.screenText().contains("第3周"));
		// With the data as this test leaves it the button shows; the second test sees it GONE once
		// scheduleStatus is 2.
		assertEquals(View.VISIBLE, app.view(R.id.btn_pass).getVisibility());
		app.click(R.id.btn_pass);
		app.until(() -> ShadowToast.showedToast("审核通过，课程表正式生效")); // the leave tab may toast later
		// The check covers every broadcast the application has sent, looking for one with the
		// refresh action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "com.gartenix.biqin.REFRESH_COURSE_APPROVE".equals(sent.getAction())));
		app.waitFor(ApproveActivity.class);
		// Steps.text gives a row's class name and status joined by a newline, so this waits for
		// the status to read 已审批.
		app.until(() -> Steps.text(classList(app)).contains("软件1601班\n已审批"));
		// The reminder is read from the server-side data, not from the screen.
		SchoolData data = StandIn.start().data();
		JSONObject reminder = Messages.of(data, 1001).get(0); // 张伟, the class cadre
		assertEquals("课表审核通过", reminder.getString("title"));

		// what the class's students see from now on: 数据库原理 moved to Thursdays
		App student = week("2016110102", "234567");
		// A student of the same class logs in, also in week 3, and opens the timetable tab.
		Steps.tab(student, TAB_TIMETABLE);
		student.until(() -> student.screenText().contains("数据库原理"));
		// Opening the course shows its detail screen, whose text must now name the new weekday.
		Steps.tap(student, student.view(R.id.ctv), "数据库原理");
		student.waitFor(EditCourseNewActivity.class);
		student.until(() -> student.screenText().contains("星期四"));
	}

	/** A class whose timetable is in force (1) or still being entered (2) has nothing to pass. */
	@Test
	public void onlyASubmittedTimetableCanBePassed() throws Exception {
		// The edit is made before login, so the list loaded afterwards already shows the class as
		// 待提交.
		StandIn.start().data().find("classes", 101).put("scheduleStatus", 2);
		App app = timetableReview("T2002", "333333");
		app.until(() -> Steps.text(classList(app)).contains("软件1601班\n待提交"));
		Steps.tap(app, classList(app), "软件1601班");
		app.waitFor(PendingApprovalActivity.class);
		app.until(() -> app.screenText().contains("数据库原理"));
		assertEquals(View.GONE, app.view(R.id.btn_pass).getVisibility());

		// A second instructor's list holds only 机电1601班, already approved, and its pass button is
		// hidden too.
		App other = timetableReview("T2004", "555555");
		other.until(() -> Steps.text(classList(other)).contains("机电1601班\n已审批"));
		assertFalse(Steps.text(classList(other)).contains("软件1601班"));
		Steps.tap(other, classList(other), "机电1601班");
		other.waitFor(PendingApprovalActivity.class);
		other.until(() -> other.screenText().contains("机械制图"));
		assertEquals(View.GONE, other.view(R.id.btn_pass).getVisibility());
	}

	// ---------------------------------------------------------------------------------------

	/** Logged in with today in week 3 of the semester, on the main screen. */
	private static App week(String account, String password) throws Exception {
		LocalDate start = StandIn.inWeek3();
		App app = App.loggedIn(account, password);
		// Waiting for the ISO date (for example 2017-09-04) at the start of the settings' start
		// time ensures week-dependent screens count from the date inWeek3() chose.
		app.until(() -> AppConstants.settingResponse != null
				&& AppConstants.settingResponse.getSchoolStartTime().startsWith(start.toString()));
		return app;
	}

	/** Mine → 审批 → the 课程表审批 tab. */
	private static App timetableReview(String account, String password) throws Exception {
		App app = week(account, password);
		Steps.tab(app, Steps.TAB_MINE);
		Steps.mineIcon(app, R.drawable.my_btn_approve).performClick();
		// step() advances the app before waitFor hands back the ApproveActivity instance.
		ApproveActivity approve = app.step().waitFor(ApproveActivity.class);
		approve.mViewPager.setCurrentItem(1); // the tab row takes no taps here
		// Waits until StandIn::answered holds, then steps again so the list is filled before
		// callers read it.
		app.until(StandIn::answered).step();
		return app;
	}

	/** The 课程表审批 tab's class list. */
	private static View classList(App app) {
		// The cast throws ClassCastException if the current activity is not an ApproveActivity.
		for (Fragment fragment : ((ApproveActivity) app.current()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ClassListFragment) {
				return ((ClassListFragment) fragment).recycler_list;
			}
		}
		// Reached when no fragment of the activity is a ClassListFragment.
		throw new AssertionError("no class list");
	}
}
