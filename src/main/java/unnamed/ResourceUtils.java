package unnamed;

import android.support.v4.content.ContextCompat;

import com.gartenix.biqin.app.MApplication;

/**
 * Resource lookups for code that holds no Context; they use the application context.
 */
public class ResourceUtils {

	public static int getColor(int colorRes) {
		return ContextCompat.getColor(MApplication.getAppContext(), colorRes);
	}

	public static int getScreenWidth() {
		return DensityUtil.getScreenWidth(MApplication.getAppContext());
	}
}
