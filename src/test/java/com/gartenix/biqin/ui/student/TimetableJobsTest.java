package com.gartenix.biqin.ui.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.teacher.SearchClassroomActivity;
import com.gartenix.business.model.Teacher;
import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timetable tab: a student's week and its switching; the class cadre entering his
 * class's timetable and submitting it for review, adding and changing an entry with a
 * room found by search or by campus; the pickers of a teacher and of the classmates who
 * attend, which no screen in the tree opens, opened as a caller would; what the tab shows
 * in each state, who may change the timetable when, and the checks of the edit form and searches.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobsTest {
	private static final int TAB_TIMETABLE = 1;
	private static final String CADRE = "2016110101"; // 张伟, role 1 of 软件1601班 (101)
	private static final String CADRE_PASSWORD = "123456";
	private static final long CLASS = 101;
	private static final long DATABASE = 62; // 数据库原理, weeks 1-16; in the submitted draft on Thursdays

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		StandIn.fresh();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void aStudentSeesHisWeekAndSwitchesWeeks() throws Exception {
		App app = timetable("2016110102", "234567", 3);
		app.until(() -> app.screenText().contains("数据库原理"));
		String screen = app.screenText();
		assertTrue(screen, screen.contains("第3周"));
		assertTrue(screen, screen.contains("Java程序设计"));
		assertTrue(screen, screen.contains("大学英语"));

		app.click(R.id.title_text_layout);
		Steps.row(app, R.id.recycler_week, "17").performClick();
		app.until(() -> app.screenText().contains("第17周") && !app.screenText().contains("数据库原理"));
		assertTrue(app.screenText().contains("Java程序设计"));

		app.click(R.id.title_text_layout);
		app.until(() -> app.screenText().contains("第3周") && app.screenText().contains("数据库原理"));
		assertEquals(View.GONE, app.view(R.id.ll_week).getVisibility());
	}

	/** Switching weeks keeps one header a day, and the periods are numbered from 1. */
	@Test
	public void theWeekGridKeepsOneHeaderADayAndNumbersThePeriodsFrom1() throws Exception {
		App app = timetable("2016110102", "234567", 3);
		app.until(() -> app.screenText().contains("数据库原理"));
		ViewGroup table = (ViewGroup) app.view(R.id.ctv);
		int cells = table.getChildCount();
		app.click(R.id.title_text_layout);
		Steps.row(app, R.id.recycler_week, "17").performClick();
		app.until(() -> app.screenText().contains("第17周") && !app.screenText().contains("数据库原理"));
		assertEquals(cells, table.getChildCount());
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof ScrollView) { // its body: the period labels, then the grid
				ViewGroup periods = (ViewGroup) ((ViewGroup) ((ViewGroup) table.getChildAt(i)).getChildAt(0)).getChildAt(0);
				assertEquals("1", ((TextView) periods.getChildAt(1)).getText().toString());
			}
		}
	}

	@Test
	public void theCadreEntersHisClassTimetableAndSubmitsIt() throws Exception {
		classState(4);
		App app = timetable(CADRE, CADRE_PASSWORD, 3);
		app.until(() -> app.view(R.id.btn_curriculum_schedule_input).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, app.view(R.id.gray_mask).getVisibility());
		app.click(R.id.btn_curriculum_schedule_input);
		assertEquals(View.GONE, app.view(R.id.gray_mask).getVisibility());

		addForm(app, 2, 1); // 第3节, 星期二
		String form = app.screenText();
		assertTrue(form, form.contains("增加课程") && form.contains("星期二"));
		pick(app, R.id.ll_course_name, "Java程序设计");
		pick(app, R.id.ll_course_teacher, "陈明");
		pick(app, R.id.tv_finish_end_classIndex, "第4节");
		pick(app, R.id.et_finish_up_with, "第18周");
		app.click(R.id.ll_class_classroom);
		app.waitFor(SearchClassroomActivity.class);
		app.type(R.id.et_search, "A2").click(R.id.btn_search);
		Steps.row(app, R.id.rv_recyclerview, "A203").performClick();
		app.waitFor(EditCourseNewActivity.class);
		app.click(R.id.btn_right);
		app.waitFor(MainStudentActivity.class);
		assertTrue(ShadowToast.showedToast("添加成功"));
		app.until(() -> app.screenText().contains("Java程序设计") && app.screenText().contains("提交审核"));

		app.click(R.id.btn_curriculum_schedule_approve);
		app.click(App.dialog("提交后只能通过辅导员修改课程表，确定提交吗？"), R.id.tv_dialog_confirm);
		app.until(() -> "提交成功，等待审核".equals(App.toast()));
		assertEquals(View.GONE, app.view(R.id.btn_curriculum_schedule_approve).getVisibility());
		SchoolData data = StandIn.start().data();
		assertEquals(3, data.find("classes", CLASS).getInt("scheduleStatus"));
		JSONObject reminder = Messages.of(data, 2002).get(0); // 刘洋, the class's instructor
		assertEquals("软件1601班课表待审批", reminder.getString("title"));
		assertEquals(CLASS, reminder.getLong("scheduleClassId"));
	}

	@Test
	public void theCadreMovesACourseToARoomOfAnotherCampus() throws Exception {
		classState(2);
		App app = timetable(CADRE, CADRE_PASSWORD, 3);
		app.until(() -> app.screenText().contains("数据库原理"));
		Steps.tap(app, app.view(R.id.ctv), "数据库原理");
		app.waitFor(EditCourseNewActivity.class);
		app.until(() -> app.screenText().contains("A203"));
		String form = app.screenText();
		assertTrue(form, form.contains("编辑课程\n保存\n课程名称\n数据库原理\n老师\n陈明"));
		assertTrue(form, form.contains("周次\n1\n至\n16\n星期四\n节次\n3\n至\n4"));

		app.click(R.id.ll_class_campus);
		app.waitFor(ChooseClassroomActivity.class);
		app.until(() -> app.screenText().contains("A101"));
		ListView campuses = (ListView) app.view(R.id.lv_classroom_campus);
		campuses.performItemClick(campuses.getChildAt(1), 1, 1); // 南校区
		app.step().until(() -> app.screenText().contains("B105") && !app.screenText().contains("A101"));
		ListView rooms = (ListView) ((ViewGroup) app.view(R.id.fl_classroom_content)).getChildAt(0);
		rooms.performItemClick(rooms.getChildAt(0), 0, 0);
		app.step().waitFor(EditCourseNewActivity.class);
		assertEquals("南校区", text(app, R.id.tv_class_campus));
		assertEquals("B105", text(app, R.id.tv_class_classroom));
		app.click(R.id.btn_right);
		app.waitFor(MainStudentActivity.class);
		assertTrue(ShadowToast.showedToast("修改成功"));
		JSONObject entry = draft().getJSONObject(1);
		assertEquals(DATABASE, entry.getLong("id"));
		assertEquals(43, entry.getLong("classroomId"));
	}

	@Test
	public void aCallerPicksATeacherFoundByName() throws Exception {
		App app = App.loggedIn(CADRE, CADRE_PASSWORD);
		app.current().startActivityForResult(new Intent(app.current(), TeacherSearchActivity.class), 1);
		TeacherSearchActivity search = app.step().waitFor(TeacherSearchActivity.class);
		app.type(R.id.et_search, "周").click(R.id.btn_search);
		Steps.row(app, R.id.rv_recyclerview, "周静").performClick();
		app.step().waitFor(MainStudentActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("周静", ((Teacher) shadowOf(search).getResultIntent().getSerializableExtra("teacher")).getName());
	}

	@Test
	public void aCallerPicksTheClassmatesWithOddIds() throws Exception {
		App app = App.loggedIn(CADRE, CADRE_PASSWORD);
		app.current().startActivityForResult(new Intent(app.current(), ChooseClassPeopleActivity.class), 1);
		ChooseClassPeopleActivity people = app.step().waitFor(ChooseClassPeopleActivity.class);
		app.until(() -> app.screenText().contains("李娜\n2016110102"));
		assertTrue(((RadioButton) app.view(R.id.rb_people_all)).isChecked());
		app.view(R.id.rb_people_single_week).performClick();
		app.click(R.id.btn_right);
		app.waitFor(MainStudentActivity.class);
		Bundle chosen = shadowOf(people).getResultIntent().getBundleExtra("INTENT_BUNDLE");
		assertEquals(Collections.singletonList(1001L), chosen.getSerializable(ChooseClassPeopleActivity.KEY_SELECTED_USER));
		assertTrue(chosen.getBoolean(ChooseClassPeopleActivity.KEY_IS_SINGLE));
		assertFalse(chosen.getBoolean(ChooseClassPeopleActivity.KEY_IS_ALL));
		assertFalse(chosen.getBoolean(ChooseClassPeopleActivity.KEY_IS_DOUBLE));
	}

	/** The week strip has the settings' week count; a day past the semester is 放假中, with no lessons. */
	@Test
	public void theWeeksAndTheHolidayComeFromTheSemester() throws Exception {
		StandIn.start().data().object("semester").put("weeks", 18);
		App app = timetable("2016110102", "234567", 19);
		app.until(() -> app.screenText().contains("放假中"));
		app.click(R.id.title_text_layout);
		RecyclerView weeks = (RecyclerView) app.view(R.id.recycler_week);
		assertEquals(18, weeks.getAdapter().getItemCount());
		assertFalse(app.screenText().contains("Java程序设计"));

		Steps.row(app, R.id.recycler_week, "18").performClick();
		app.until(() -> app.screenText().contains("第18周") && app.screenText().contains("Java程序设计"));
		assertFalse("weeks 1-16 only", app.screenText().contains("数据库原理"));
	}

	/** A teacher's tab shows the lessons he teaches; an instructor's tab (types 3, 4, 7) loads nothing. */
	@Test
	public void aTeacherSeesWhatHeTeachesAndAnInstructorNothing() throws Exception {
		App teacher = timetable("T2001", "222222", 3);
		teacher.until(() -> teacher.screenText().contains("数据库原理"));
		assertTrue(teacher.screenText().contains("Java程序设计"));
		assertFalse(teacher.screenText().contains("大学英语"));

		App instructor = timetable("T2002", "333333", 3);
		int asked = StandIn.start().hits("CurriculumScheduleList");
		instructor.click(R.id.title_text_layout);
		assertEquals(View.GONE, instructor.view(R.id.ll_week).getVisibility());
		assertEquals(asked, StandIn.start().hits("CurriculumScheduleList"));
		assertFalse(instructor.screenText().contains("Java程序设计"));
	}

	/**
	 * For the class cadre: nothing entered (4) masks the table under 导入课表, being entered (2)
	 * offers 提交审核, submitted (3) shows 等待审核 disabled, approved (1) shows neither.
	 */
	@Test
	public void theCadresControlsFollowTheClassState() throws Exception {
		App app = timetable(CADRE, CADRE_PASSWORD, 3);
		int[][] shown = {{4, View.VISIBLE, View.VISIBLE, View.GONE}, {2, View.GONE, View.GONE, View.VISIBLE},
				{3, View.GONE, View.GONE, View.VISIBLE}, {1, View.GONE, View.GONE, View.GONE}};
		for (int[] state : shown) {
			StandIn.settle(); // a reload while the last one is under way is dropped (AIIRequest)
			classState(state[0]);
			Steps.tab(app, Steps.TAB_HOME);
			Steps.tab(app, TAB_TIMETABLE); // the tab reloads when it is shown again
			app.until(() -> app.view(R.id.gray_mask).getVisibility() == state[1]
					&& app.view(R.id.btn_curriculum_schedule_input).getVisibility() == state[2]
					&& app.view(R.id.btn_curriculum_schedule_approve).getVisibility() == state[3]);
		}
		StandIn.settle();
		classState(2);
		Steps.tab(app, Steps.TAB_HOME);
		Steps.tab(app, TAB_TIMETABLE);
		app.until(() -> "提交审核".equals(text(app, R.id.btn_curriculum_schedule_approve)));
		assertTrue(app.view(R.id.btn_curriculum_schedule_approve).isEnabled());
		StandIn.settle();
		classState(3);
		Steps.tab(app, Steps.TAB_HOME);
		Steps.tab(app, TAB_TIMETABLE);
		app.until(() -> "等待审核".equals(text(app, R.id.btn_curriculum_schedule_approve)));
		assertFalse(app.view(R.id.btn_curriculum_schedule_approve).isEnabled());
	}

	/**
	 * A classmate of another role reads a course without saving; once the timetable is submitted
	 * the cadre's change is refused until the instructor has reviewed it.
	 */
	@Test
	public void onlyTheCadreChangesTheTimetableAndOnlyBeforeItIsSubmitted() throws Exception {
		App classmate = timetable("2016110102", "234567", 3);
		classmate.until(() -> classmate.screenText().contains("数据库原理"));
		Steps.tap(classmate, classmate.view(R.id.ctv), "数据库原理");
		classmate.waitFor(EditCourseNewActivity.class);
		classmate.until(() -> classmate.screenText().contains("A203"));
		assertTrue(classmate.screenText().startsWith("课程详情\n"));
		assertEquals(View.GONE, classmate.view(R.id.btn_right).getVisibility());

		App cadre = timetable(CADRE, CADRE_PASSWORD, 3); // class 101 submitted its draft
		cadre.until(() -> cadre.screenText().contains("等待审核") && cadre.screenText().contains("数据库原理"));
		Steps.tap(cadre, cadre.view(R.id.ctv), "数据库原理");
		cadre.waitFor(EditCourseNewActivity.class);
		cadre.until(() -> cadre.screenText().contains("A203"));
		cadre.click(R.id.btn_right);
		cadre.until(() -> "课表已提交，等待辅导员审核".equals(App.toast()));
		assertTrue(cadre.current() instanceof EditCourseNewActivity);
	}

	/**
	 * The edit form's checks: the pickers' (没有课程, 请先选择课程, 该课程没有老师, an end period or
	 * week before the start) and the save button's, in the code's order.
	 */
	@Test
	public void theEditFormChecksItsInputInOrder() throws Exception {
		classState(2);
		SchoolData data = StandIn.start().data();
		List<JSONObject> subjects = new ArrayList<JSONObject>(data.table("subjects"));
		data.table("subjects").clear();
		App app = timetable(CADRE, CADRE_PASSWORD, 3);
		app.until(() -> app.screenText().contains("提交审核"));
		addForm(app, 7, 0); // 第8节, 星期一
		app.click(R.id.ll_course_name);
		assertEquals("没有课程", App.toast());
		app.back();
		app.waitFor(MainStudentActivity.class);

		data.table("subjects").addAll(subjects);
		data.table("subjects").add(new JSONObject().put("id", 59).put("name", "体育"));
		addForm(app, 7, 0);
		app.click(R.id.ll_course_teacher);
		assertEquals("请先选择课程", App.toast());
		app.click(R.id.btn_right);
		assertEquals("请选择课程", App.toast());
		pick(app, R.id.ll_course_name, "体育");
		app.click(R.id.ll_course_teacher);
		app.until(() -> "该课程没有老师".equals(App.toast()));
		app.click(R.id.btn_right);
		assertEquals("请选择老师", App.toast());
		pick(app, R.id.ll_course_name, "Java程序设计");
		pick(app, R.id.ll_course_teacher, "陈明");
		app.click(R.id.btn_right);
		assertEquals("请选择课程时长", App.toast());
		pick(app, R.id.tv_finish_end_classIndex, "第7节");
		assertEquals("结束节数不能小于开始节数，请重新选择", App.toast());
		assertEquals("", text(app, R.id.tv_finish_end_classIndex));
		pick(app, R.id.tv_finish_end_classIndex, "第12节");
		app.click(R.id.btn_right);
		assertEquals("课程时长不能超过4节", App.toast());
		pick(app, R.id.tv_finish_end_classIndex, "第9节");
		app.click(R.id.btn_right);
		assertEquals("请输入第几周结束", App.toast());
		pick(app, R.id.et_finish_up_with, "第2周"); // the start is this week, the 3rd
		assertEquals("开始时间不能大于结束时间", App.toast());
		pick(app, R.id.et_finish_up_with, "第18周");
		app.click(R.id.btn_right);
		assertEquals("请选择教室", App.toast());
		assertTrue(app.current() instanceof EditCourseNewActivity);
	}

	/** Both searches refuse an empty key; the teacher search also one of spaces only. */
	@Test
	public void theSearchesNeedAKey() throws Exception {
		App app = App.loggedIn(CADRE, CADRE_PASSWORD);
		app.current().startActivityForResult(new Intent(app.current(), SearchClassroomActivity.class), 1);
		app.step().waitFor(SearchClassroomActivity.class);
		app.type(R.id.et_search, " ").click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());
		app.back();

		app.current().startActivityForResult(new Intent(app.current(), TeacherSearchActivity.class), 1);
		app.step().waitFor(TeacherSearchActivity.class);
		app.click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());
		app.type(R.id.et_search, "  ").click(R.id.btn_search);
		assertEquals("请输入老师姓名", App.toast());
	}

	// ---------------------------------------------------------------------------------------

	/** Class 101's timetable state; nothing entered (4) leaves it no draft. */
	private static void classState(int state) throws Exception {
		SchoolData data = StandIn.start().data();
		data.find("classes", CLASS).put("scheduleStatus", state);
		if (state == 4) {
			data.table("schedules").clear();
		}
	}

	private static JSONArray draft() throws Exception {
		return StandIn.start().data().table("schedules").get(0).getJSONArray("entries");
	}

	/** Today in week `week` of the semester; the user's timetable tab. */
	private static App timetable(String account, String password, int week) throws Exception {
		LocalDate start = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(week - 1);
		StandIn.start().data().object("semester").put("startDate", start.toString());
		App app = App.loggedIn(account, password);
		app.until(() -> AppConstants.settingResponse != null
				&& AppConstants.settingResponse.getSchoolStartTime().startsWith(start.toString()));
		Steps.tab(app, TAB_TIMETABLE);
		StandIn.settle(); // the tab loads its week twice on opening: no late answer may follow a later tap
		app.step();
		return app;
	}

	/** Taps the empty cell of the week grid in that row (period - 1) and column (weekday - 1), then the mark it gets. */
	private static void addForm(App app, int row, int column) throws Exception {
		StandIn.settle(); // the table as last loaded
		app.step();
		ViewGroup table = (ViewGroup) app.view(R.id.ctv);
		ViewGroup grid = null;
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof ScrollView) { // its body: the period labels, then the grid
				grid = (ViewGroup) ((ViewGroup) ((ViewGroup) table.getChildAt(i)).getChildAt(0)).getChildAt(1);
			}
		}
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i) instanceof FrameLayout) {
				cells.add(grid.getChildAt(i));
			}
		}
		cells.get(row * 7 + column).performClick();
		app.step();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof ImageView) {
				child.performClick();
			}
		}
		app.step().waitFor(EditCourseNewActivity.class);
		StandIn.settle(); // the subjects have come
		app.step();
	}

	/** Opens a picker of the edit form and taps one of its choices. */
	private static void pick(App app, int row, String choice) throws Exception {
		app.click(row);
		app.until(() -> App.dialog(choice) != null);
		Dialog picker = App.dialog(choice);
		Steps.tap(app, picker.getWindow().getDecorView(), choice);
		assertFalse(picker.isShowing());
	}

	private static String text(App app, int id) {
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
