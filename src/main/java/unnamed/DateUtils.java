package unnamed;

import android.content.Context;

import com.gartenix.business.model.ClassTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: formatting and parsing with a pattern, weekday names, and the teaching week of a
 * day counted from the term start in AppConstants.settingResponse (week 1 is the week, Monday to
 * Sunday, that holds the start day).
 */
public class DateUtils {

	/** Length of one lesson; ClassTime only keeps the start of each lesson. */
	private static final int LESSON_MINUTES = 45;

	private static final String[] WEEKDAY_NAMES = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	private static final String[] WEEKDAY_SHORT_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	// ---- parsing ----

	/** Parses "yyyy-MM-dd HH:mm:ss" (or without seconds, or a bare date); null when it is none of them. */
	public static Date parse(String text) {
		return DensityUtil.parseDate(text);
	}

	public static Date parseDate(String text) {
		return DensityUtil.parseDate(text);
	}

	/** null when the text is null or does not match the pattern. */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static Calendar parseCalendar(String text, String pattern) {
		return toCalendar(parseDate(text, pattern));
	}

	public static Calendar toCalendar(String text) {
		return toCalendar(parse(text));
	}

	private static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	// ---- formatting ----

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String format(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	public static String format(Calendar calendar, String pattern) {
		return formatDate(calendar.getTime(), pattern);
	}

	public static String formatCalendar(Calendar calendar, String pattern) {
		return formatDate(calendar.getTime(), pattern);
	}

	/**
	 * Rewrites a date text from one pattern to another, e.g. "2017-09-04 08:00:00" to "09月04日
	 * 08:00"; "" when the text does not match fromPattern.
	 */
	public static String formatDate(String text, String fromPattern, String toPattern) {
		Date date = parseDate(text, fromPattern);
		return date == null ? "" : formatDate(date, toPattern);
	}

	public static String format(String text, String fromPattern, String toPattern) {
		return formatDate(text, fromPattern, toPattern);
	}

	public static String formatTime(String text, String fromPattern, String toPattern) {
		return formatDate(text, fromPattern, toPattern);
	}

	public static String formatDecimal(float value) {
		return DensityUtil.formatDecimal(value);
	}

	// ---- weekdays ----

	/** 1..7 (Monday..Sunday, as Curriculum.week holds it) to "星期一".."星期日"; "" otherwise. */
	public static String formatWeek(int dayOfWeek) {
		return dayOfWeek >= 1 && dayOfWeek <= 7 ? WEEKDAY_NAMES[dayOfWeek - 1] : "";
	}

	/** "星期一".."星期日" for a date text; "" when it does not parse. */
	public static String getWeekday(String date) {
		return formatWeek(dayOfWeek(parse(date)));
	}

	public static String getWeekDay(String date) {
		return getWeekday(date);
	}

	public static String getWeekDayName(String date) {
		return getWeekday(date);
	}

	/** The short form "周一".."周日" used on narrow tabs. */
	public static String getWeekText(String date) {
		int day = dayOfWeek(parse(date));
		return day > 0 ? WEEKDAY_SHORT_NAMES[day - 1] : "";
	}

	/** 1 = Monday .. 7 = Sunday; 0 for null. */
	private static int dayOfWeek(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	// ---- teaching weeks ----

	/**
	 * The teaching week of the date: 1 in the week of the term start, 2 in the next one, and 0 or
	 * less before the term. 0 when the term start or the date is unknown.
	 */
	private static int weekOfTerm(Date date) {
		if (date == null || AppConstants.settingResponse == null) {
			return 0;
		}
		Date start = parse(AppConstants.settingResponse.getSchoolStartTime());
		if (start == null) {
			return 0;
		}
		Calendar monday = startOfDay(start);
		// back to the Monday of the start week
		monday.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek(start));
		long days = Math.round((startOfDay(date).getTimeInMillis() - monday.getTimeInMillis()) / 86400000d);
		return (int) Math.floor(days / 7d) + 1;
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static int getCurrentWeek() {
		return weekOfTerm(new Date());
	}

	public static int getCurrentWeekIndex() {
		return getCurrentWeek();
	}

	public static int getWeekOfTerm(String date) {
		return weekOfTerm(parse(date));
	}

	public static int getWeekIndex(String date) {
		return getWeekOfTerm(date);
	}

	public static String getWeekNumber(String date) {
		return String.valueOf(getWeekOfTerm(date));
	}

	/**
	 * The school year and half of the current term, e.g. "2017-2018学年第一学期": a term starting
	 * from August to January is the first of its school year, one starting from February to July
	 * the second. Taken from the term start when it is known, else from today.
	 */
	public static String getSchoolTerm() {
		Date start = AppConstants.settingResponse != null
				? parse(AppConstants.settingResponse.getSchoolStartTime()) : null;
		Calendar calendar = Calendar.getInstance();
		if (start != null) {
			calendar.setTime(start);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month >= 8) {
			return year + "-" + (year + 1) + "学年第一学期";
		} else if (month == 1) {
			return (year - 1) + "-" + year + "学年第一学期";
		}
		return (year - 1) + "-" + year + "学年第二学期";
	}

	// ---- lesson times ----

	/**
	 * "HH:mm" at which the last of duration lessons starting with lesson classIndex ends: the
	 * start of that lesson in the local class-time table plus one lesson. null when the table has
	 * no such lesson.
	 */
	public static String getClassEndTime(Context context, int classIndex, int duration) {
		int lastIndex = classIndex + Math.max(duration, 1) - 1;
		ClassTime classTime;
		try {
			classTime = AttendanceHelper.getInstance(context).findFirst(ClassTime.class, "indexs=?",
					new String[]{String.valueOf(lastIndex)});
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		if (classTime == null) {
			return null;
		}
		Date start = parseDate(classTime.getStartTime(), "HH:mm");
		if (start == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		calendar.add(Calendar.MINUTE, LESSON_MINUTES);
		return formatDate(calendar.getTime(), "HH:mm");
	}
}
