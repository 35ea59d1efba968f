package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.stubserver.SchoolData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import unnamed.MineFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * "我的": each type's figures computed from the attendance the server holds; the
 * class ranking behind a student's place; the signature; the sign-in notice switch.
 * <p>
 * The school of every test: the semester began two weeks before this one and every timetable
 * entry ended with week 2, so the figures hold at any hour. 软件1601班 has 6 periods a week
 * (Java, 数据库, 英语), 机电1601班 4 (机械制图, 英语). The data file's records: 李娜 旷课 twice and
 * 迟到 once (week 1), 王强 早退 once; so 张伟 100%, 李娜 10/12, 王强 7/8, 赵敏 100%.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	private static final long ZHANG_WEI = 1001;
	private SchoolData school;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		school = StandIn.fresh().data();
		StandIn.twoWeeksOver();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** 李娜 sees her place in the class, her attendance rate and her counts. */
	@Test
	public void aStudentSeesHerPlaceRateAndCounts() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		Steps.tab(app, Steps.TAB_MINE);
		assertEquals("第2名", text(app, R.id.tv_mine_rank));
		assertEquals("出勤率", text(app, R.id.tv_mine_attendance_label));
		assertEquals("83.3%", text(app, R.id.tv_mine_attendance));
		assertEquals("2", text(app, R.id.tv_mine_absenteeism));
		assertEquals("1", text(app, R.id.tv_mine_late));
		assertEquals("0", text(app, R.id.tv_mine_leave_early));
	}

	/** 陈明 sees the attendance of the lessons he teaches, his place among the teachers, his courses, classes and students. */
	@Test
	public void aTeacherSeesHisTeachingFigures() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		Steps.tab(app, Steps.TAB_MINE);
		assertEquals("授课出勤率", text(app, R.id.tv_mine_attendance_label));
		assertEquals("87.5%", text(app, R.id.tv_mine_attendance)); // 14 of 16 periods
		assertEquals("第1名", text(app, R.id.tv_mine_rank)); // level with 周静's 21 of 24
		assertEquals("2", text(app, R.id.tv_mine_teaching));
		assertEquals("1", text(app, R.id.tv_mine_class));
		assertEquals("2", text(app, R.id.tv_mine_student));
	}

	/** The leader sees the school's attendance and its faculties, classes and students, and his job. */
	@Test
	public void aLeaderSeesTheSchoolsFigures() throws Exception {
		App app = App.loggedIn("T2003", "444444");
		Steps.tab(app, Steps.TAB_MINE);
		assertEquals("全校出勤率", text(app, R.id.tv_mine_attendance_label));
		assertEquals("87.5%", text(app, R.id.tv_mine_attendance)); // 35 of 40 periods
		assertEquals("副院长", text(app, R.id.tv_mine_rank));
		assertEquals("2", text(app, R.id.tv_mine_college));
		assertEquals("2", text(app, R.id.tv_mine_class));
		assertEquals("4", text(app, R.id.tv_mine_student));
	}

	/**
	 * The figures follow what the server records: 张伟's 旷课, 迟到 and 早退 count, only 正常 and 迟到
	 * count as present, and places are by rate (equal rates share one); an instructor's are his
	 * classes' students'.
	 */
	@Test
	public void theFiguresFollowTheRecordedAttendance() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		MineFragment mine = (MineFragment) Steps.tab(app, Steps.TAB_MINE);
		assertEquals("第1名", text(app, R.id.tv_mine_rank));
		assertEquals("100%", text(app, R.id.tv_mine_attendance));

		record(ZHANG_WEI, 61, 2, 1, 1);
		record(ZHANG_WEI, 61, 2, 2, 3);
		record(ZHANG_WEI, 62, 2, 3, 2);
		mine.onRefresh(); // the pull that Robolectric never ends
		app.until(() -> "1".equals(text(app, R.id.tv_mine_absenteeism)));
		assertEquals("1", text(app, R.id.tv_mine_late));
		assertEquals("1", text(app, R.id.tv_mine_leave_early));
		assertEquals("83.3%", text(app, R.id.tv_mine_attendance)); // 9 正常 + 1 迟到 of 12
		assertEquals("第1名", text(app, R.id.tv_mine_rank)); // level with 李娜

		record(ZHANG_WEI, 62, 2, 4, 1);
		mine.onRefresh();
		app.until(() -> "第2名".equals(text(app, R.id.tv_mine_rank)));
		assertEquals("75%", text(app, R.id.tv_mine_attendance));

		App instructor = App.loggedIn("T2002", "333333");
		Steps.tab(instructor, Steps.TAB_MINE);
		assertEquals("班级出勤率", text(instructor, R.id.tv_mine_attendance_label));
		assertEquals("79.2%", text(instructor, R.id.tv_mine_attendance)); // 张伟 9 + 李娜 10 of 24
		assertEquals("第2名", text(instructor, R.id.tv_mine_rank)); // after 周静's 机电1601班, 13 of 16
		assertEquals("1", text(instructor, R.id.tv_mine_class));
		assertEquals("2", text(instructor, R.id.tv_mine_student));
	}

	/** 张伟 (the cadre) opens his class's ranking, himself first, and a classmate's record. */
	@Test
	public void aStudentOpensHisClassRanking() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		// nothing in the app opens the ranking: it is reached by its intent
		app.current().startActivity(new Intent(app.current(), SignInRankingActivity.class));
		app.step().waitFor(SignInRankingActivity.class);
		Steps.row(app, R.id.rv_my_attendance, "李娜");
		String screen = app.screenText();
		assertTrue(screen, screen.contains("软件1601班(2人)\n"));
		assertTrue(screen, screen.contains("张伟\n第1名\n100%\n李娜\n第2名\n83.3%\n"));

		Steps.row(app, R.id.rv_my_attendance, "李娜").performClick();
		UserAttendanceDetailsActivity details = app.step().waitFor(UserAttendanceDetailsActivity.class);
		assertEquals(1002, details.getIntent().getBundleExtra("INTENT_BUNDLE").getLong("id"));
	}

	/** 张伟 opens his profile from Mine and edits his signature; an empty one is refused. */
	@Test
	public void aStudentEditsHisSignature() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		Steps.tab(app, Steps.TAB_MINE);
		app.click(R.id.rl_mine_header);
		app.waitFor(MyInfoActivity.class);
		assertEquals("好好学习", text(app, R.id.tv_account_sign));
		app.click(R.id.ll_account_sign);
		app.waitFor(SignActivity.class);
		assertEquals("4/30", text(app, R.id.tv_sign_hint));
		app.type(R.id.et_sign, "").click(R.id.btn_right);
		assertEquals("请输入签名", App.toast());

		app.type(R.id.et_sign, "天天向上").click(R.id.btn_right);
		app.waitFor(MyInfoActivity.class);
		assertEquals("修改成功", App.toast());
		assertEquals("天天向上", text(app, R.id.tv_account_sign));
		assertEquals("天天向上", school.user(ZHANG_WEI).getString("sign"));
	}

	/** 张伟 turns the sign-in notice off in 设置; it stays off there, and after a new login. */
	@Test
	public void aStudentTurnsTheSignInNoticeOff() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		Steps.tab(app, Steps.TAB_MINE);
		app.click(R.id.tv_mine_setting);
		app.waitFor(SetActivity.class);
		assertTrue(((CheckBox) app.view(R.id.cb_sign_notice)).isChecked());
		app.view(R.id.cb_sign_notice).performClick(); // a check box tells its own listener, not a click one
		app.until(() -> school.user(ZHANG_WEI).optInt("signNotice") == 2);
		StandIn.settle();
		app.back();

		app.click(R.id.tv_mine_setting);
		app.waitFor(SetActivity.class);
		assertFalse(((CheckBox) app.view(R.id.cb_sign_notice)).isChecked());

		app = App.loggedIn("2016110101", "123456");
		Steps.tab(app, Steps.TAB_MINE);
		app.click(R.id.tv_mine_setting);
		app.waitFor(SetActivity.class);
		assertFalse(((CheckBox) app.view(R.id.cb_sign_notice)).isChecked());
		app.view(R.id.cb_sign_notice).performClick();
		app.until(() -> school.user(ZHANG_WEI).optInt("signNotice") == 1);
	}

	// ---------------------------------------------------------------------------------------

	/** A status recorded for the student in one period of the entry's lesson in that week. */
	/** Records a status for one period, in place of what the data file holds for it. */
	private void record(long userId, long curriculumId, int week, int classIndex, int status) throws Exception {
		school.table("attendance").removeIf(row -> row.optLong("userId") == userId && row.optLong("curriculumId") == curriculumId
				&& row.optInt("week") == week && row.optInt("classIndex") == classIndex);
		school.table("attendance").add(new JSONObject().put("userId", userId).put("curriculumId", curriculumId)
				.put("week", week).put("classIndex", classIndex).put("status", status));
	}

	private static String text(App app, int id) {
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
