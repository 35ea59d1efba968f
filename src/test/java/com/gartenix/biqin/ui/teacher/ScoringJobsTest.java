package com.gartenix.biqin.ui.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.GradeDetailsActivity;
import com.gartenix.biqin.ui.student.ScoreEditActivity;
import com.gartenix.biqin.ui.student.TeachingActivity;
import com.gartenix.stubserver.SchoolData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scoring: a teacher's courses from "我的 → 授课" down to a class's students and their usual
 * score (平时分), the deduction rules from "我的 → 评分" (with the rule editor), the
 * grading screen with its two tabs and the teaching list, opened by their intents;
 * then the score dialog's and the rule editor's checks and how a starting score is computed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoringJobsTest {
	private SchoolData school;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * The semester began two weeks before this one, so weeks 1 and 2 are over at any hour: in
	 * them 李娜 has two 旷课 periods in Java程序设计 and one 迟到 in 数据库原理 (data file); the
	 * school's rules take 2 points a 旷课 period and 1 a 迟到 one from 100.
	 */
	@Before
	public void school() throws Exception {
		school = StandIn.fresh().data();
		StandIn.inWeek3();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void aTeacherChangesAStudentsUsualScore() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		mineIcon(app, R.drawable.my_btn_teach);
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		openClass(app, "Java程序设计", "软件1601班");
		View row = Steps.row(app, R.id.rv_recyclerview, "李娜");
		assertTrue(Steps.text(row), Steps.text(row).contains("2016110102\n96分"));
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "张伟")).contains("99分")); // one 迟到

		row.performClick();
		app.step();
		Dialog dialog = App.dialog("平时分");
		Steps.tap(app, dialog.findViewById(R.id.rg_plus), "2");
		assertTrue(Steps.text(dialog.getWindow().getDecorView()).contains("96.0\n+\n2\n=\n98\n"));
		app.click(dialog, R.id.tv_dialog_confirm);
		app.until(() -> "修改成功".equals(App.toast()));

		app.back();
		app.waitFor(ClassAttendanceDetails2Activity.class);
		Steps.row(app, R.id.recycler_list, "软件1601班").performClick();
		app.step().waitFor(GradeDetailsActivity.class);
		// the list's cached answer may come first
		app.until(() -> Steps.text(Steps.row(app, R.id.rv_recyclerview, "李娜")).contains("98分"));
	}

	@Test
	public void anElectiveCourseOpensAllItsStudents() throws Exception {
		App app = App.loggedIn("T2004", "555555");
		mineIcon(app, R.drawable.my_btn_teach);
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		View row = Steps.row(app, R.id.recycler_list, "大学英语");
		assertTrue(Steps.text(row).contains("选修"));
		assertFalse(Steps.text(Steps.row(app, R.id.recycler_list, "机械制图")).contains("选修"));
		row.performClick();
		app.step().waitFor(ElectiveStudentActivity.class);
		Steps.row(app, R.id.rv_recyclerview, "赵敏");
		String screen = app.screenText();
		assertTrue(screen, screen.startsWith("大学英语\n"));
		for (String student : new String[]{"张伟", "李娜", "王强", "赵敏"}) {
			assertTrue(screen, screen.contains(student));
		}
	}

	@Test
	public void aTeacherEditsHisDeductionRules() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		mineIcon(app, R.drawable.my_btn_score);
		app.waitFor(ScoreEditActivity.class);
		app.until(() -> "2.0".equals(text(app, R.id.tv_absenteeism_penalty)));
		assertEquals("1.0 1.0 0.5", text(app, R.id.tv_late_penalty) + " " + text(app, R.id.tv_leave_early_penalty)
				+ " " + text(app, R.id.tv_leave_penalty));
		assertFalse(app.view(R.id.iv_plus4).isShown());

		app.click(R.id.btn_right);
		assertEquals("完成", text(app, R.id.btn_right));
		app.click(R.id.iv_plus4);
		assertEquals("2.5", text(app, R.id.tv_absenteeism_penalty));
		app.click(R.id.btn_right);
		app.until(() -> "提交成功!".equals(App.toast()));
		assertEquals("编辑", text(app, R.id.btn_right));
		assertFalse(app.view(R.id.iv_plus4).isShown());

		app.back();
		mineIcon(app, R.drawable.my_btn_score);
		app.waitFor(ScoreEditActivity.class);
		app.until(() -> "2.5".equals(text(app, R.id.tv_absenteeism_penalty)));
	}

	@Test
	public void theGradingScreenEditsTheRulesOnItsRulesTab() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		app.current().startActivity(new Intent(app.current(), GreadActivity.class));
		app.step().waitFor(GreadActivity.class);
		String screen = app.screenText();
		assertTrue(screen, screen.contains("评分\n编辑\n任课列表\n评分规则\n"));
		((ViewPager) app.view(R.id.viewpager)).setCurrentItem(1);
		app.until(() -> "1.0".equals(text(app, R.id.tv_late_penalty)));

		app.click(R.id.btn_right);
		app.click(R.id.iv_minu1);
		app.click(R.id.btn_right);
		app.until(() -> "提交成功!".equals(App.toast()));

		app.back();
		mineIcon(app, R.drawable.my_btn_score);
		app.waitFor(ScoreEditActivity.class);
		app.until(() -> "0.5".equals(text(app, R.id.tv_late_penalty)));
	}

	/** 陈明's classes with the course he teaches in each; a row opens its grading. */
	@Test
	public void theTeachingListOpensByItsIntent() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		app.current().startActivity(new Intent(app.current(), TeachingActivity.class));
		app.step().waitFor(TeachingActivity.class);
		assertEquals("软件1601班\nJava程序设计\n", Steps.text(Steps.row(app, R.id.recycler_list, "Java程序设计")));
		Steps.row(app, R.id.recycler_list, "数据库原理").performClick();
		app.step().waitFor(GradeDetailsActivity.class);
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "李娜")).contains("99分")); // one 迟到
	}

	/**
	 * The score dialog in its order: over 100, nothing chosen, below 0; the list by score, lowest
	 * first, then highest first; the search box: empty, then a name.
	 */
	@Test
	public void theScoreStaysWithin0To100AndTheSearchNeedsAText() throws Exception {
		school.table("scores").add(new JSONObject().put("userId", 1002).put("subjectId", 51).put("score", 2));
		school.table("scores").add(new JSONObject().put("userId", 1001).put("subjectId", 51).put("score", 100));
		App app = App.loggedIn("T2001", "222222");
		mineIcon(app, R.drawable.my_btn_teach);
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		openClass(app, "Java程序设计", "软件1601班");

		Steps.row(app, R.id.rv_recyclerview, "张伟").performClick();
		app.step();
		Dialog dialog = App.dialog("张伟");
		Steps.tap(app, dialog.findViewById(R.id.rg_plus), "1");
		assertEquals("平时分不能超过100分", App.toast());
		app.click(dialog, R.id.tv_dialog_confirm);
		assertEquals("没有选择任何值", App.toast());
		assertFalse(dialog.isShowing());

		Steps.row(app, R.id.rv_recyclerview, "李娜").performClick();
		app.step();
		dialog = App.dialog("李娜");
		Steps.tap(app, dialog.findViewById(R.id.rg_minus), "3");
		assertEquals("平时分不能小于零", App.toast());
		Steps.tap(app, dialog.findViewById(R.id.rg_minus), "2");
		app.click(dialog, R.id.tv_dialog_confirm);
		app.until(() -> "修改成功".equals(App.toast()));
		app.until(() -> Steps.text(Steps.row(app, R.id.rv_recyclerview, "李娜")).contains("\n0分"));
		assertTrue(app.screenText().indexOf("李娜") < app.screenText().indexOf("张伟"));
		((Toolbar) app.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_elective_sort, 0);
		app.until(() -> app.screenText().indexOf("张伟") < app.screenText().indexOf("李娜"));

		app.click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());
		app.type(R.id.et_search, "张").click(R.id.btn_search);
		app.until(() -> !app.screenText().contains("李娜"));
		assertTrue(app.screenText().contains("张伟"));
	}

	/**
	 * The rule editor: steps of 0.5 from 0 to 100 with its + and - only while editing, and a
	 * value that is no number is refused.
	 */
	@Test
	public void thePenaltiesStepByHalfAPointWithin0To100() throws Exception {
		school.table("scoreRules").get(0).put("latePenalty", 0).put("absenteeismPenalty", 100);
		App app = App.loggedIn("T2001", "222222");
		mineIcon(app, R.drawable.my_btn_score);
		app.waitFor(ScoreEditActivity.class);
		app.until(() -> "100.0".equals(text(app, R.id.tv_absenteeism_penalty)));

		app.click(R.id.btn_right);
		app.click(R.id.iv_minu1);
		assertEquals("0.0", text(app, R.id.tv_late_penalty));
		app.click(R.id.iv_plus1);
		assertEquals("0.5", text(app, R.id.tv_late_penalty));
		app.click(R.id.iv_plus4);
		assertEquals("100.0", text(app, R.id.tv_absenteeism_penalty));
		app.click(R.id.iv_minus4);
		assertEquals("99.5", text(app, R.id.tv_absenteeism_penalty));

		app.type(R.id.tv_leave_penalty, ".");
		app.click(R.id.btn_right);
		assertEquals("数据输入不对，请重新输入", App.toast());
		assertEquals("完成", text(app, R.id.btn_right));
		assertTrue(app.view(R.id.iv_plus4).isShown());
		assertEquals(1, school.table("scoreRules").size()); // nothing sent
	}

	/**
	 * A starting score is the original score of the course teacher's own rules (over the
	 * school's) less their penalty for each 旷课 or 迟到 period so far.
	 */
	@Test
	public void aStartingScoreIsTheTeachersRulesLessTheirPenalties() throws Exception {
		school.table("scoreRules").add(new JSONObject().put("teacherId", 2001).put("originalScore", 90)
				.put("latePenalty", 3).put("leaveEarlyPenalty", 1).put("leavePenalty", 1).put("absenteeismPenalty", 5));
		App app = App.loggedIn("T2001", "222222");
		mineIcon(app, R.drawable.my_btn_teach);
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		openClass(app, "Java程序设计", "软件1601班");
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "李娜")).contains("80分"));
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "张伟")).contains("87分"));

		app.back();
		app.back();
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		openClass(app, "数据库原理", "软件1601班");
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "李娜")).contains("87分"));
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "张伟")).contains("95分")); // set by the teacher
	}

	// ---------------------------------------------------------------------------------------

	/** On the course list: taps the course, then the class; the class's students with their scores. */
	private static void openClass(App app, String course, String className) throws Exception {
		Steps.row(app, R.id.recycler_list, course).performClick();
		app.step().waitFor(ClassAttendanceDetails2Activity.class);
		Steps.row(app, R.id.recycler_list, className).performClick();
		app.step().waitFor(GradeDetailsActivity.class);
	}

	/** Taps the icon of the "我的" tab's menu that shows this drawable. */
	private static void mineIcon(App app, int drawable) throws Exception {
		Steps.tab(app, Steps.TAB_MINE);
		Steps.mineIcon(app, drawable).performClick();
		app.step();
	}

	private static String text(App app, int id) {
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
