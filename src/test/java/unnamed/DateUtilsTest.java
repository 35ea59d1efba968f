package unnamed;

import com.gartenix.business.query.SettingReponseQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The teaching week of a day, counted from the term start the school's settings give: week 1 is
 * the Monday-to-Sunday week that holds the start day.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	/** Statics outlive a test: the main screen of an earlier one may have loaded the school's settings. */
	@Before
	@After
	public void forgetSettings() {
		AppConstants.settingResponse = null;
	}

	@Test
	public void teachingWeekCountsMondayToSundayWeeksFromTheTermStart() {
		assertEquals(0, DateUtils.getWeekOfTerm("2017-09-11"));
		SettingReponseQuery settings = new SettingReponseQuery();
		settings.setSchoolStartTime("2017-09-06"); // a Wednesday
		AppConstants.settingResponse = settings;

		assertEquals(0, DateUtils.getWeekOfTerm("2017-09-03 23:00:00"));
		assertEquals(1, DateUtils.getWeekOfTerm("2017-09-04"));
		assertEquals(1, DateUtils.getWeekOfTerm("2017-09-10 23:59:59"));
		assertEquals(2, DateUtils.getWeekOfTerm("2017-09-11 00:00:00"));
		assertEquals(10, DateUtils.getWeekOfTerm("2017-11-06 08:00"));
		assertEquals(20, DateUtils.getWeekOfTerm("2018-01-19"));
		assertEquals("2", DateUtils.getWeekNumber("2017-09-17 12:00:00"));
	}
}
