package com.gartenix.biqin.ui.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.login.LoginActivity;
import com.gartenix.business.model.User;
import com.gartenix.stubserver.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.AppConstants;
import unnamed.BroadcastActions;
import unnamed.FileUtil;
import unnamed.MineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own jobs: exit on Back, the forced logout when the account logs in
 * elsewhere or the session is gone, and the daily update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	private static final String ACCOUNT = "2016110101";
	private static final String PASSWORD = "123456";
	private static final String EXIT_QUESTION = "确定退出必勤？";

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void backAsksFirstAndConfirmingEndsTheApp() throws Exception {
		App app = mainScreen();
		Activity main = app.current();

		app.back();
		Dialog exit = App.dialog(EXIT_QUESTION);
		assertNotNull("Back shows the exit question", exit);
		app.click(exit, R.id.tv_dialog_cancel);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		app.back();
		exit = App.dialog(EXIT_QUESTION);
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit()); // JDK 17 allows it; a later JDK refuses here, before the click
		try {
			app.click(exit, R.id.tv_dialog_confirm);
			fail("confirming did not end the process");
		} catch (SecurityException expected) {
			// System.exit, stopped here so the test JVM lives on
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(exit.isShowing());
		for (Activity screen : app.screens()) {
			assertTrue(screen + " is left open", screen.isFinishing());
		}
	}

	@Test
	public void loggingInElsewhereLogsTheUserOutHere() throws Exception {
		App app = mainScreen();
		Activity main = app.current();
		User user = AppConstants.currentUser;
		String classTag = user.getCode() + user.getSchool().getClazz().getId();

		logInElsewhere(ACCOUNT, PASSWORD);
		refreshMine(app);

		app.waitFor(LoginActivity.class);
		assertEquals("用户在别处登录", App.toast());
		assertTrue(main.isFinishing());
		assertNull(AppConstants.currentUser);
		assertTrue(sent(BroadcastActions.LOGOUT, null, null));
		assertTrue("push tag deleted", sent(PUSH_FEEDBACK, OPERATION_DELETE_TAG, classTag));
		assertTrue("push unregistered", sent(PUSH_FEEDBACK, OPERATION_UNREGISTER, null));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsAsksForLogin() throws Exception {
		SchoolServer server = StandIn.start();
		App app = mainScreen();
		Activity main = app.current();

		server.sessions().remove(FileUtil.sessionId);
		refreshMine(app);

		LoginActivity login = app.waitFor(LoginActivity.class);
		assertEquals(BroadcastActions.LOGIN, login.getIntent().getAction());
		assertFalse("no forced logout", main.isFinishing());
		assertFalse(sent(BroadcastActions.LOGOUT, null, null));
	}

	@Test
	public void aNewerVersionIsOfferedOnceADay() throws Exception {
		SchoolServer server = StandIn.start();
		JSONObject version = server.data().version();
		JSONObject saved = new JSONObject(version.toString());
		version.put("versionCode", 2).put("versionName", "1.1").put("desc", "新增请假提醒");
		try {
			App app = mainScreen();
			app.until(() -> App.dialog("新增请假提醒") != null);
			Dialog update = App.dialog("新增请假提醒");
			assertNotNull(App.dialog("发现新版本 1.1"));
			app.click(update, R.id.tv_dialog_cancel);
			assertFalse(update.isShowing());

			// later that day the user opens the app again (the stored session leads to the main screen)
			for (int i = 0; i < 30; i++) {
				app.step(); // the check the application makes at its start is done by now
			}
			int checks = server.hits("/version.php");
			App again = App.launch();
			again.waitFor(MainStudentActivity.class);
			for (int i = 0; i < 30; i++) {
				again.step();
			}
			assertEquals(checks, server.hits("/version.php"));
			assertNull(App.dialog("发现新版本"));
		} finally {
			version.put("versionCode", saved.opt("versionCode")).put("versionName", saved.opt("versionName"))
					.put("desc", saved.opt("desc"));
		}
	}

	// ---------------------------------------------------------------------------------------

	private static final String PUSH_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	private static final int OPERATION_UNREGISTER = 2;
	private static final int OPERATION_DELETE_TAG = 4;

	/** The main screen, reached from the launcher by logging in as the student (not the first start). */
	private static App mainScreen() throws Exception {
		return App.loggedIn(ACCOUNT, PASSWORD);
	}

	/**
	 * Opens the "我的" tab and pulls it down to refresh, which asks the server for the user. The
	 * pull ends in the fragment's onRefresh when the spinner's animation ends, and Robolectric
	 * draws no frames to end it: the test calls the listener.
	 */
	private static void refreshMine(App app) throws Exception {
		MineFragment mine = (MineFragment) Steps.tab(app, Steps.TAB_MINE);
		mine.onRefresh();
		app.step();
	}

	/** The same account logs in on another phone, which replaces the app's session on the server. */
	private static void logInElsewhere(String account, String password) throws Exception {
		JSONObject q = new JSONObject().put("code", StandIn.SCHOOL_CODE).put("name", account).put("password", password);
		String body = new JSONObject().put("namespace", "UserLogin").put("q", q).toString();
		Request request = new Request.Builder().url(StandIn.start().baseUrl() + "/api")
				.post(RequestBody.create(MediaType.parse("application/json"), body)).build();
		Response response = new OkHttpClient().newCall(request).execute();
		JSONObject answer = new JSONObject(response.body().string());
		assertEquals(0, answer.getJSONObject("q").getInt("status"));
		assertNotEquals(FileUtil.sessionId, answer.getString("session"));
	}

	/** Whether the app sent a broadcast with the action (and push operation and content, if given). */
	private static boolean sent(String action, Integer operation, String content) {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent intent : intents) {
			if (action.equals(intent.getAction())
					&& (operation == null || intent.getIntExtra("operation", -1) == operation)
					&& (content == null || content.equals(intent.getStringExtra("content")))) {
				return true;
			}
		}
		return false;
	}

	/** Lets everything run but System.exit, which the app calls to end its process. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("System.exit(" + status + ")");
		}
	}
}
