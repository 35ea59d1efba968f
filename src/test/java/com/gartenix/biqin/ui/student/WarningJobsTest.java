package com.gartenix.biqin.ui.student;

import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.business.model.Item;
import com.gartenix.business.query.SettingReponseQuery;
import com.gartenix.stubserver.SchoolData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Attendance warnings: a student's own from the home tab, an instructor's students' from
 * "我的"; the rule: 旷课 periods this semester against the settings' thresholds (4, 10, 20).
 */
@RunWith(RobolectricTestRunner.class)
public class WarningJobsTest {
	private static final long LI_NA = 1002; // 2016110102, 软件1601班 (instructor T2002)
	private static final long WANG_QIANG = 1003; // 2016120101, 机电1601班 (instructor T2004)
	private static final long MONDAY_1_2 = 61; // 软件1601班
	private static final long TUESDAY_1_2 = 63; // 机电1601班

	private SchoolData school;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * The semester began two weeks before this one, so weeks 1 and 2 are over at any hour. 李娜
	 * has 旷课 in periods 1-2 of week 1 and a 迟到 (data file); 王强 gets 4 旷课.
	 */
	@Before
	public void school() throws Exception {
		school = StandIn.fresh().data();
		StandIn.inWeek3();
		absent(WANG_QIANG, TUESDAY_1_2, 1, 2);
		absent(WANG_QIANG, TUESDAY_1_2, 2, 1);
		absent(WANG_QIANG, TUESDAY_1_2, 2, 2);
		absent(WANG_QIANG, TUESDAY_1_2, 3, 1);
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void aStudentSeesHisWarningFromTheHomeTab() throws Exception {
		absent(LI_NA, MONDAY_1_2, 2, 1);
		absent(LI_NA, MONDAY_1_2, 2, 2);
		App app = App.loggedIn("2016110102", "234567");
		cachedSettings();
		app.click(R.id.iv_home_header_wanning);
		app.waitFor(WarningActivity.class);
		app.until(() -> app.screenText().contains("您旷课已达4节"));

		String screen = app.screenText();
		assertTrue(screen, screen.contains("出勤违纪处分条例\n一学期累计旷课4节及以上，给予口头警告\n"
				+ "一学期累计旷课10节及以上，给予警告处分\n一学期累计旷课20节及以上，给予严重警告处分"));
		assertTrue(screen, screen.contains("您旷课已达4节，继续旷课将受到警告处分！\n旷课：4节\n早退：0节\n迟到：1节\n请假：0节\n请按时上课"));
		assertFalse(screen, screen.contains("王强"));

		Steps.tap(app, app.view(R.id.recycler_list), "您旷课已达4节，继续旷课将受到警告处分！");
		UserAttendanceDetailsActivity details = app.waitFor(UserAttendanceDetailsActivity.class);
		assertEquals(4, details.getIntent().getBundleExtra("INTENT_BUNDLE").getInt("from"));
		app.until(() -> "李娜".equals(text(app, R.id.tv_user_data_details_name)));
		assertTrue(app.screenText().contains("我的出勤明细"));
	}

	@Test
	public void anInstructorSeesHisStudentsWarningsFromMine() throws Exception {
		absent(LI_NA, MONDAY_1_2, 2, 1);
		absent(LI_NA, MONDAY_1_2, 2, 2);
		App app = App.loggedIn("T2002", "333333");
		Steps.tab(app, Steps.TAB_MINE);
		assertEquals("1", text(app, R.id.tv_mine_wanning));
		app.click(R.id.rl_mine_wanning);
		app.waitFor(WarningActivity.class);
		app.until(() -> app.screenText().contains("软件1601班 李娜 同学旷课已达4节！"));
		assertTrue(app.screenText().contains("该同学继续旷课将受到警告处分， 请及时教育"));

		Steps.tap(app, app.view(R.id.recycler_list), "软件1601班 李娜 同学旷课已达4节！");
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> "李娜".equals(text(app, R.id.tv_user_data_details_name)));
		assertEquals("2016110102", text(app, R.id.tv_user_data_details_staudent_id));
		assertTrue(app.screenText().contains("学生出勤明细"));
	}

	/** Below the first threshold no warning; at it one; an instructor sees his own classes' only. */
	@Test
	public void aWarningComesAtTheFirstThresholdForTheInstructorOfTheClass() throws Exception {
		absent(LI_NA, MONDAY_1_2, 2, 1);
		App app = App.loggedIn("T2002", "333333");
		Steps.tab(app, Steps.TAB_MINE);
		app.click(R.id.rl_mine_wanning);
		WarningActivity warnings = app.waitFor(WarningActivity.class);
		for (int i = 0; i < 20; i++) {
			app.step();
		}
		assertFalse(app.screenText(), app.screenText().contains("旷课已达"));

		absent(LI_NA, MONDAY_1_2, 2, 2);
		warnings.onRefresh(); // the pull that Robolectric never ends
		app.until(() -> app.screenText().contains("软件1601班 李娜 同学旷课已达4节！"));
		assertFalse(app.screenText().contains("王强"));
	}

	// ---------------------------------------------------------------------------------------

	/** A 旷课 recorded for the student in one period of the entry's lesson in that week. */
	private void absent(long userId, long curriculumId, int week, int classIndex) throws Exception {
		school.table("attendance").add(new JSONObject().put("userId", userId).put("curriculumId", curriculumId)
				.put("week", week).put("classIndex", classIndex).put("status", 1));
	}

	/**
	 * The settings the app keeps from the server's "Setting" answer (served in another part of
	 * the work; not in this tree yet): its truancy rules as the data file has them.
	 */
	private void cachedSettings() throws Exception {
		JSONArray rules = school.object("settings").getJSONArray("truantWarningRules");
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < rules.length(); i++) {
			Item item = new Item();
			item.setNumber(rules.getJSONObject(i).getString("number"));
			item.setContent(rules.getJSONObject(i).getString("content"));
			items.add(item);
		}
		AppConstants.settingResponse = new SettingReponseQuery();
		AppConstants.settingResponse.setTruantWarningRules(items);
	}

	private static String text(App app, int id) {
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
