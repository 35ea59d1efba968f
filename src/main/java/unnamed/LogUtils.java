package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics wrapper (Umeng: page visits, logged events). The analytics service cannot
 * be reached from here, so everything is recorded in the app's own log (Logger2) instead: the
 * configuration at init, how long each page was shown, and the logged messages.
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	private static UmengConfig config;
	/** Start time of each page now showing, by page name. */
	private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

	/**
	 * The analytics settings: the app key and the distribution channel the install came from.
	 */
	public static class UmengConfig {
		private final Context context;
		private final String appKey;
		private final String channel;

		public UmengConfig(Context context, String appKey, String channel) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			this.appKey = appKey;
			this.channel = channel;
		}
	}

	public static void init(UmengConfig umengConfig) {
		config = umengConfig;
		Logger2.info(TAG, "analytics for " + config.context.getPackageName() + " key=" + config.appKey
				+ " channel=" + config.channel);
	}

	/** A page came to the front; its time on screen is counted from now. */
	public static void onPageResume(Context context) {
		pageStarts.put(pageName(context), SystemClock.elapsedRealtime());
	}

	/** A page left the front; records how long it was shown. */
	public static void onPagePause(Context context) {
		String page = pageName(context);
		Long start = pageStarts.remove(page);
		if (start != null) {
			Logger2.info(TAG, "page " + page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	public static void log(Context context, String msg) {
		Logger2.info(TAG, pageName(context) + ": " + msg);
	}

	private static String pageName(Context context) {
		return context.getClass().getSimpleName();
	}
}
