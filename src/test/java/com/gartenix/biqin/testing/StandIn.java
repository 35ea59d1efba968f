package com.gartenix.biqin.testing;

import android.os.Looper;

import com.gartenix.stubserver.SchoolServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in school server once and points the app's fixed central address at it; call
 * start() from a @BeforeClass, which Robolectric runs before it creates the Application.
 */
public final class StandIn {
	public static final String SCHOOL_CODE = "10001";
	private static SchoolServer server;

	private StandIn() {
	}

	public static synchronized SchoolServer start() throws Exception {
		if (server == null) {
			server = SchoolServer.start(0);
			System.setProperty("biqin.superBaseUrl", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper, where the clients deliver their callbacks, until done says so. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
