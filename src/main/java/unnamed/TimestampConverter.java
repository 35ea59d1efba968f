package unnamed;

import java.util.Date;

/**
 * Another name for DensityUtil.toDate(String).
 */
public class TimestampConverter {

	/** Parses "yyyy-MM-dd HH:mm:ss" (or without seconds, or a bare date); null otherwise. */
	public static Date toDate(String timestamp) {
		return DensityUtil.toDate(timestamp);
	}
}
