/*
 * Each write method checks the public static enabled flag at call time and then forwards to
 * android.util.Log at a fixed level, under the tag "biqin" unless a tag is given. The overloads
 * without a tag and log() only route into those checked methods.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log. Nothing is written while enabled is false (MApplication turns it off).
 */
public class Logger2 {

	public static boolean enabled = true;

	private static final String TAG = "biqin";

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void d(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into "null" before it is logged.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
