package com.gartenix.biqin.ui.login;

import android.Manifest;
import android.content.Context;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.stubserver.SchoolServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.DensityUtil;
import unnamed.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** A returning user is let in by the stored session, or sent to log in when it is stale. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** A new process: the statics are gone, the prefs stay, and MApplication starts again. */
	private static void restartProcess() throws Exception {
		StandIn.settle(); // the old process's answers land before its statics go
		FileUtil.sessionId = null;
		AppConstants.currentUser = null;
		ApiConfig.setBaseUrl(ApiConfig.SUPER_BASE_URL);
		((MApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	/** T2001 logs in, then the process starts anew with his stored session. */
	private static void loggedInThenRestarted() throws Exception {
		LoginJobsTest.typeLogin(LoginJobsTest.toLogin(), StandIn.SCHOOL_CODE, "T2001", "222222")
				.click(R.id.btn_login).waitFor(MainStudentActivity.class);
		restartProcess();
	}

	@Test
	public void goesStraightToTheMainScreenWithTheStoredSession() throws Exception {
		SchoolServer server = StandIn.start();
		loggedInThenRestarted();
		int details = server.hits("UserDetails");
		App app = App.launch();
		app.waitFor(MainStudentActivity.class);
		assertEquals(details + 1, server.hits("UserDetails"));
		assertEquals("T2001", AppConstants.currentUser.getJobId());
	}

	/** A start that has to ask for the permissions enters the app once when they are allowed. */
	@Test
	public void allowingThePermissionsEntersTheAppOnce() throws Exception {
		SchoolServer server = StandIn.start();
		loggedInThenRestarted();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		int details = server.hits("UserDetails");
		App.launch().waitFor(MainStudentActivity.class);
		StandIn.settle();
		assertEquals(details + 1, server.hits("UserDetails"));
	}

	@Test
	public void aStaleSessionLeadsToTheLoginScreen() throws Exception {
		SchoolServer server = StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		DensityUtil.putBoolean(context, "isFirst", false);
		DensityUtil.putString(context, "schoolDomainName", server.baseUrl());
		DensityUtil.putString(context, "sessonId", "no-such-session");
		restartProcess();
		App app = App.launch();
		LoginActivity login = app.waitFor(LoginActivity.class);
		for (int i = 0; i < 20; i++) {
			app.step();
		}
		// one login screen, however many parts of the app asked for it
		assertSame(login, app.current());
		assertNull(AppConstants.currentUser);
	}
}
