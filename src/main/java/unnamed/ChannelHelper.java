package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The distribution channel this build was made for, as written into the manifest's
 * application meta-data "UMENG_CHANNEL".
 */
public class ChannelHelper {

	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/** The channel from the meta-data, or defaultChannel when there is none. */
	public static String getChannel(Context context, String defaultChannel) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
				String channel = String.valueOf(metaData.get(CHANNEL_KEY));
				if (!TextUtils.isEmpty(channel)) {
					return channel;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.error("ChannelHelper", "package not found: " + e.getMessage());
		}
		return defaultChannel;
	}
}
