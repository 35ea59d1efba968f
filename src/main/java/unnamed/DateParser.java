package unnamed;

import java.util.Date;

/**
 * Another name for DateUtils.parseDate(String, String).
 */
public class DateParser {

	/** null when the text is null or does not match the pattern. */
	public static Date parse(String text, String pattern) {
		return DateUtils.parseDate(text, pattern);
	}
}
