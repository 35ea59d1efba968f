package com.gartenix.biqin;

import android.content.Context;

import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.login.GuideActivity;
import com.gartenix.stubserver.SchoolServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.DensityUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start, and the README's start command: opens the app from its launcher against the
 * stand-in school server, prints what the screen shows and saves it as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void opensFromTheLauncherRegistersPushGetsASessionAndChecksTheVersion() throws Exception {
		final SchoolServer server = StandIn.start();
		final Context context = RuntimeEnvironment.getApplication();
		// The count before launch is the baseline, so only this launch's version check satisfies
		// the wait below.
		final int versionChecks = server.hits("/version.php");
		App app = App.launch();
		// Both calls run asynchronously, so the test steps until both are seen; until fails after
		// about 20 s.
		app.until(() -> server.hits("/version.php") > versionChecks
				&& !DensityUtil.getString(context, "sessonId").isEmpty());
		assertFalse(DensityUtil.getString(context, "deviceToken").isEmpty());
		app.waitFor(GuideActivity.class);
		// One more step lets pending work finish before the screen is read.
		app.step();
		String screen = app.screenText();
		System.out.println("---- " + app.current().getClass().getSimpleName() + " ----\n" + screen);
		System.out.println("screenshot: " + app.screenshot("start").getAbsolutePath());
		// screenshot("start") writes to this path, so a non-empty file shows the drawing was
		// saved.
		assertTrue(new java.io.File("target/screens/start.png").length() > 0);
	}
}
