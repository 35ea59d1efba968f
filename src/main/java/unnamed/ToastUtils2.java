/*
 * Both overloads and showToast end in show(Context, String), which skips null contexts and null or
 * empty text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts; must be called on the main thread.
 */
public class ToastUtils2 {

	public static void show(Context context, String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		// Uses the application context, so the toast does not keep the caller's Activity alive.
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		if (context == null) {
			return;
		}
		// The resource is resolved through the given context before delegating.
		show(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}
}
