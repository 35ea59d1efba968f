package com.gartenix.biqin.ui.teacher;

import android.app.Dialog;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.ElectiveCourseActivity;
import com.gartenix.stubserver.SchoolData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Electives and appointments: a student's electives, the instructor appoints and revokes
 * his class's 考勤干部, the teacher of an elective its 考勤员; one of each at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointJobsTest {
	private static final long ZHANG_WEI = 1001; // 软件1601班's cadre
	private static final long LI_NA = 1002;
	private SchoolData school;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		school = StandIn.fresh().data();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** 张伟 lists the electives he takes, from Mine. */
	@Test
	public void aStudentListsHisElectives() throws Exception {
		school.find("curriculums", 64).put("loop", 1); // 大学英语 in odd weeks
		App app = App.loggedIn("2016110101", "123456");
		Steps.tab(app, Steps.TAB_MINE);
		Steps.menu(app, R.drawable.my_btn_optional_course);
		app.waitFor(ElectiveCourseActivity.class);
		View row = Steps.row(app, R.id.recycler_list, "大学英语");
		assertEquals("大学英语\n1-18周\n单周\nA101\n", Steps.text(row));
		assertTrue(app.screenText().contains("已报名的选修课"));
	}

	/** 刘洋 makes 李娜 his class's 考勤干部 in place of 张伟, then revokes her. */
	@Test
	public void anInstructorAppointsAndRevokesTheClassCadre() throws Exception {
		StandIn.twoWeeksOver();
		App app = App.loggedIn("T2002", "333333");
		Steps.tab(app, Steps.TAB_MINE);
		Steps.menu(app, R.drawable.my_btn_appoint);
		app.waitFor(Appoint2Activity.class);
		View row = Steps.row(app, R.id.recycler_list, "软件1601班");
		assertEquals("软件1601班\n院系排名 \n1\n/\n1\n全校排名 \n1\n/\n2\n", Steps.text(row));
		assertEquals(91.7f, (float) ReflectionHelpers.getField(row.findViewById(R.id.scoreview_item_history), "percentage"), 0.1f);
		Steps.row(app, R.id.recycler_list, "软件1601班").performClick();
		app.step().waitFor(SearchAppointActivity.class);
		assertTrue(Steps.text(Steps.row(app, R.id.rv_recyclerview, "张伟")).startsWith("张伟\n考勤干部\n"));

		confirm(app, Steps.row(app, R.id.rv_recyclerview, "李娜"), "你确定委任 李娜 为考勤干部吗？");
		app.waitFor(Appoint2Activity.class);
		assertEquals("委任成功", App.toast());
		assertEquals(1, school.user(LI_NA).getInt("role"));
		assertEquals(2, school.user(ZHANG_WEI).getInt("role"));

		StandIn.settle(); // the class list reloads; its cached answer comes first
		app.step();
		Steps.row(app, R.id.recycler_list, "软件1601班").performClick();
		app.step().waitFor(SearchAppointActivity.class);
		StandIn.settle(); // so do the members; the prompt follows the fresh one's roles
		app.step();
		assertEquals("李娜\n考勤干部\n2016110102\n", Steps.text(Steps.row(app, R.id.rv_recyclerview, "李娜")));
		assertEquals("张伟\n2016110101\n", Steps.text(Steps.row(app, R.id.rv_recyclerview, "张伟")));
		confirm(app, Steps.row(app, R.id.rv_recyclerview, "李娜"), "你确定取消委任吗？");
		app.waitFor(Appoint2Activity.class);
		assertEquals("取消委任成功", App.toast());
		assertEquals(2, school.user(LI_NA).getInt("role"));
	}

	/** 周静 makes 李娜 the 考勤员 of her elective 大学英语 in place of 王强, then revokes her. */
	@Test
	public void aTeacherAppointsAndRevokesAnElectivesOfficer() throws Exception {
		StandIn.inWeek3();
		App app = App.loggedIn("T2004", "555555");
		Steps.tab(app, Steps.TAB_MINE);
		Steps.menu(app, R.drawable.my_btn_optional_course);
		app.waitFor(OptionalCourseActivity.class);
		assertTrue(Steps.text(Steps.row(app, R.id.recycler_list, "大学英语")).contains("人数 \n4人\n考勤干部\n王强\n"));

		Steps.row(app, R.id.recycler_list, "大学英语").performClick();
		app.step().waitFor(OptionalCourseDetailsActivity.class);
		assertTrue(Steps.text(Steps.row(app, R.id.recycler_list, "王强")).startsWith("王强\n考勤干部\n"));
		assertTrue(Steps.text(Steps.row(app, R.id.recycler_list, "王强")).contains("99分")); // one 迟到
		assertTrue(Steps.text(Steps.row(app, R.id.recycler_list, "赵敏")).contains("96分")); // two 旷课
		confirm(app, Steps.row(app, R.id.recycler_list, "李娜"), "你确定委任李娜为大学英语这门选修课的考勤员吗？");
		app.waitFor(OptionalCourseActivity.class);
		assertEquals("委任成功", App.toast());
		app.until(() -> Steps.text(Steps.row(app, R.id.recycler_list, "大学英语")).contains("考勤干部\n李娜\n"));

		Steps.row(app, R.id.recycler_list, "大学英语").performClick();
		app.step().waitFor(OptionalCourseDetailsActivity.class);
		StandIn.settle();
		app.step();
		confirm(app, Steps.row(app, R.id.recycler_list, "李娜"), "你确定取消委任吗？");
		app.waitFor(OptionalCourseActivity.class);
		assertEquals("取消委任成功", App.toast());
		app.until(() -> !Steps.text(Steps.row(app, R.id.recycler_list, "大学英语")).contains("考勤干部"));
	}

	// ---------------------------------------------------------------------------------------

	/** Taps a person's row, then 确定 on the prompt that asks the question. */
	private static void confirm(App app, View row, String question) throws Exception {
		row.performClick();
		app.step();
		Dialog dialog = App.dialog(question);
		assertNotNull(question, dialog);
		Steps.tap(app, dialog.getWindow().getDecorView(), "确定");
		assertFalse(dialog.isShowing());
	}
}
