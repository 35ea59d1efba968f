/*
 * Static helpers that turn dp and sp sizes into pixels using a Context's display metrics, and
 * format integers as two-digit strings.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

final class UnitUtils {
	public static int dpToPx(Context context, float valueInDp) {
		// Zero or negative sizes return 0 without touching the Context.
		if (valueInDp <= 0) {
			return 0;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (valueInDp * metrics.density + 0.5f);
	}

	public static float spToPx(Context context, float valueInSp) {
		if (valueInSp <= 0) {
			return 0;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Not rounded, so fractional pixels are kept.
		return valueInSp * metrics.scaledDensity;
	}

	/** Zero padding. */
	public static String padTwoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** Pads single digits with a zero and drops the last digit of values above 99. */
	public static String toTwoDigitString(int value) {
		return value > 99 ? String.valueOf(value / 10) : (value > 9 ? String.valueOf(value) : "0" + value);
	}
}
