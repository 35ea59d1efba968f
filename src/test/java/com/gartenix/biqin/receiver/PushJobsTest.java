package com.gartenix.biqin.receiver;

import android.content.Intent;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.AfficheDetailsActivity;
import com.gartenix.biqin.ui.student.LeaveDetailsActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.student.PersonalReminderActivity;
import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolServer;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: a shown notification refreshes what it concerns, a tapped one opens its item,
 * and a student's class is a push tag from login on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private static final String STUDENT = "2016110101";
	private static final String PASSWORD = "123456";

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void freshSchool() throws Exception {
		StandIn.fresh();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void aShownPushRefreshesWhatItConcerns() throws Exception {
		App app = App.loggedIn(STUDENT, PASSWORD);
		show(app, "请假申请已通过", 8); // a leave's progress: the home tab reloads
		Steps.row(app, R.id.recycler_home, "请假申请已通过").findViewById(R.id.tv_item_home_more).performClick();
		app.step().waitFor(PersonalReminderActivity.class);
		show(app, "销假提醒", 10); // and so does an open reminder list
		Steps.row(app, R.id.rv_message, "销假提醒");
		app.back();

		show(app, "签到结果", 22); // a sign-in changed: the home tab reloads
		Steps.row(app, R.id.recycler_home, "签到结果");
	}

	@Test
	public void aTappedPushOpensItsItem() throws Exception {
		App app = App.loggedIn(STUDENT, PASSWORD);
		MainStudentActivity main = app.waitFor(MainStudentActivity.class);

		click(2, 2);
		app.waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("周五班会"));
		app.back();

		click(9, 1);
		assertEquals(1, app.waitFor(LeaveDetailsActivity.class).getIntent().getBundleExtra("INTENT_BUNDLE").getLong("id"));
		app.back();

		click(25, 0); // about nothing to open: the main screen again, with its tabs set anew
		assertSame(main, app.step().waitFor(MainStudentActivity.class));
		Steps.row(app, R.id.recycler_home, "请假申请未通过");
	}

	@Test
	public void aStudentsClassIsItsPushTag() throws Exception {
		App.loggedIn(STUDENT, PASSWORD);
		assertTrue(tagSet(StandIn.SCHOOL_CODE + "101"));
	}

	@Test
	public void staffHaveNoClassTag() throws Exception {
		App.loggedIn("T2002", "333333");
		assertFalse(tagSet(null));
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * Once the app has no load under way, the server adds a reminder for the student and pushes
	 * it: the push service shows a notification of this push type about it.
	 */
	private static void show(App app, String title, int type) throws Exception {
		SchoolServer server = StandIn.start();
		for (int quiet = 0, seen = -1; quiet < 10; app.step()) {
			quiet = server.hits("/api") == seen ? quiet + 1 : 0;
			seen = server.hits("/api");
		}
		JSONObject row = Messages.add(server.data(), 1, 2002, title, title).put("userIds", new JSONArray().put(1001));
		XGPushManager.showNotification(RuntimeEnvironment.getApplication(),
				new JSONObject().put("type", type).put("id", row.getLong("id")).toString());
	}

	/** The user taps a notification of this push type about the record. */
	private static void click(int type, long id) throws Exception {
		XGPushManager.clickNotification(RuntimeEnvironment.getApplication(),
				new JSONObject().put("type", type).put("tabel_id", id).toString());
	}

	/** Whether the app had a push tag set (this one, when given). */
	private static boolean tagSet(String tag) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.tencent.android.tpush.action.FEEDBACK".equals(intent.getAction())
					&& intent.getIntExtra("operation", -1) == 3
					&& (tag == null || tag.equals(intent.getStringExtra("content")))) {
				return true;
			}
		}
		return false;
	}
}
