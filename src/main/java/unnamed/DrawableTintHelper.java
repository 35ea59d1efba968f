/*
 * Forwards to DrawableCompat so tinting behaves alike on older API levels. Pass a drawable through
 * wrap first, then give the returned drawable to setTintList and setTintMode, not the original.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable tinting on every API level (support DrawableCompat).
 */
public class DrawableTintHelper {

	public static Drawable wrap(Drawable drawable) {
		return DrawableCompat.wrap(drawable);
	}

	public static void setTintList(Drawable drawable, ColorStateList tint) {
		DrawableCompat.setTintList(drawable, tint);
	}

	public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
		DrawableCompat.setTintMode(drawable, tintMode);
	}
}
