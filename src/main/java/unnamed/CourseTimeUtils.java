package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.gartenix.business.model.Curriculum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where now stands against a lesson's start and end time.
 */
public class CourseTimeUtils {

	/**
	 * -1 before the lesson starts, 1 after it has ended, 0 while it runs or when a time is
	 * missing or does not parse. An end time of only "HH:mm" is taken as today.
	 */
	public static int getTimeStatus(Context context, Curriculum curriculum) {
		if (curriculum == null) {
			return 0;
		}
		long now = System.currentTimeMillis();
		Date start = DensityUtil.parseDate(curriculum.getStartTime());
		if (start != null && now < start.getTime()) {
			return -1;
		}
		String endTime = curriculum.getEndTime();
		if (!TextUtils.isEmpty(endTime) && endTime.length() == 5) {
			endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + " " + endTime + ":00";
		}
		Date end = DensityUtil.parseDate(endTime);
		if (end != null && now > end.getTime()) {
			return 1;
		}
		return 0;
	}
}
