/*
 * Stateless static helpers. Density conversion goes to UnitUtils, screen and system-bar sizes come
 * from the context's Resources, numbers and dates go through java.text, and the typed get/put
 * pairs use the default SharedPreferences. Many public methods are aliases that forward to one
 * implementation, so a change to dip2px, formatDecimal or parseDate reaches all of their aliases.
 * Each preference call fetches the default preferences again through prefs(context).
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: dp/px and screen sizes, number and date formatting, and the app's
 * SharedPreferences (the default preferences file).
 */
public class DensityUtil {

	// ---- density and screen ----

	public static int dip2px(Context context, float dp) {
		// Rounding and the formula live in UnitUtils.dpToPx, and every dp alias below ends up
		// here.
		return UnitUtils.dpToPx(context, dp);
	}

	public static int dipToPx(Context context, int dp) {
		// The int widens to float, so dipToPx(ctx, 8) returns the same as dip2px(ctx, 8f).
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		return getSystemDimension(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return getSystemDimension(context, "navigation_bar_height");
	}

	private static int getSystemDimension(Context context, String name) {
		// getIdentifier returns 0 when the framework has no dimen of that name, so the check
		// yields 0 instead of letting getDimensionPixelSize throw Resources.NotFoundException.
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean hasSdcard() {
		// Only the fully mounted state counts; media mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// ---- numbers: a rate or score as text with at most two decimals, "95" for 95.0 ----

	public static String formatDecimal(float value) {
		// "0.##" keeps at least one integer digit and at most two decimals and drops trailing
		// zeros: 3.14159 gives "3.14" and 0.5 gives "0.5". Rounding is DecimalFormat's default
		// HALF_EVEN, and the decimal separator follows the default locale.
		return new DecimalFormat("0.##").format(value);
	}

	public static String formatFloat(float value) {
		return formatDecimal(value);
	}

	public static String formatNumber(float value) {
		return formatDecimal(value);
	}

	public static String formatRate(float value) {
		return formatDecimal(value);
	}

	public static String convert(float value) {
		return formatDecimal(value);
	}

	/** The attendance rate with its percent sign, e.g. "95.5%". */
	public static String formatAttendance(float value) {
		// Whole values lose their decimals, so 100.0 gives "100%".
		return formatDecimal(value) + "%";
	}

	// ---- dates ----

	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	/** Parses "yyyy-MM-dd HH:mm:ss" (or without seconds, or a bare date); null when it is none of them. */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		// The order matters because DateFormat.parse(String) accepts a matching prefix and ignores
		// what follows. With a shorter pattern tried first, a full timestamp would lose its time
		// or its seconds.
		for (String pattern : DATE_PATTERNS) {
			try {
				// A new SimpleDateFormat is made for each attempt, so no formatter instance is
				// shared between callers. Parsing is lenient by default, so out-of-range fields
				// roll over instead of failing.
				return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		// Reached for an empty, blank or unmatched string once every pattern has thrown.
		return null;
	}

	public static Date toDate(String text) {
		return parseDate(text);
	}

	public static Date convert(String timestamp) {
		return parseDate(timestamp);
	}

	// ---- text ----

	/** MD5 of the text as lower-case hex. */
	public static String encode(String text) {
		return EncodeUtil.encode(text);
	}

	// ---- preferences ----

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key) {
		// A missing key reads as "", the same as a stored empty string; hasPreference tells the
		// two apart.
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void savePreference(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static boolean hasPreference(Context context, String key) {
		// True for a key of any stored type, even one holding an empty string.
		return prefs(context).contains(key);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
