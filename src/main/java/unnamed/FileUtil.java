package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Process-wide session id and cache path, plus small file and type helpers.
 */
public class FileUtil {

	/** Session id sent in every request envelope; persisted under the pref key "sessonId". */
	public static String sessionId;

	/** Cache directory; null means "work it out again" (LoginActivity resets it). */
	public static String cachePath;

	/** Primitives, their wrappers and String: the types written as plain JSON values. */
	public static boolean isBasicType(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		return clazz.isPrimitive()
				|| clazz == String.class
				|| clazz == Integer.class
				|| clazz == Long.class
				|| clazz == Float.class
				|| clazz == Double.class
				|| clazz == Boolean.class
				|| clazz == Short.class
				|| clazz == Byte.class
				|| clazz == Character.class;
	}

	/** The app's private files directory. */
	public static File getDir(Context context) {
		return context.getFilesDir();
	}

	/** The cache directory (on external storage when mounted), created when missing. */
	public static String getCacheDirPath(Context context) {
		if (cachePath == null) {
			File dir = null;
			if (DensityUtil.hasSdcard()) {
				dir = context.getExternalCacheDir();
			}
			if (dir == null) {
				dir = context.getCacheDir();
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			cachePath = dir.getAbsolutePath();
		}
		return cachePath;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
