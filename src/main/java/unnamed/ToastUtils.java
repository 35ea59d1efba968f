package unnamed;

import android.content.Context;

/**
 * Same toast as ToastUtils2.
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		ToastUtils2.show(context, text);
	}
}
