package com.gartenix.biqin.ui.attendance;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.AttendanceStateActivity;
import com.gartenix.biqin.ui.teacher.ClassAttendanceDetails2Activity;
import com.gartenix.biqin.ui.teacher.ClassAttendanceDetailsActivity;
import com.gartenix.biqin.ui.teacher.HistoryUserDataQuery2Activity;
import com.gartenix.biqin.ui.teacher.IndividualAttendanceDetailActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListInstructorActivity;
import com.gartenix.biqin.ui.teacher.TeacherQueryCurriculumListActivity;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.biqin.ui.teacher.UserDataQueryActivity;
import com.gartenix.biqin.ui.teacher.UserDataQueryDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance history, one test a job: a teacher's charts and lessons, his courses down to a
 * student, his classes' rates; an instructor's charts and classes and his
 * correction of a past lesson; a student's own record (with its tabs); the personal
 * data query.
 * <p>
 * The school: the semester began two weeks before this one and every timetable entry ends with
 * week 2, so all its lessons are over at any hour: Java程序设计 (Monday 1-2) and 数据库原理
 * (Wednesday 3-4) for 软件1601班 by 陈明 (T2001); 机械制图 (Tuesday 1-2) for 机电1601班 and the
 * elective 大学英语 (Friday 5-6) for both classes by 周静 (T2004, instructor of 机电1601班); 刘洋
 * (T2002) instructs 软件1601班. Recorded (data file): 李娜 旷课 in both Java periods of week 1
 * and 迟到 in 数据库原理 week 1; 张伟 迟到 in Java week 2; 王强 早退 in 机械制图 week 1 and 迟到
 * in 大学英语 week 2; 赵敏 旷课 in both 大学英语 periods of week 2.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
	static final LocalDate WEEK_1 = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(2);

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		StandIn.fresh();
		StandIn.twoWeeksOver();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** 历史考勤 → the day chart and subjects → a day's lessons → one lesson; the week's classes → students. */
	@Test
	public void aTeacherFollowsHisTeachingFromTheChartToALesson() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		app.click(R.id.iv_home_header_history);
		app.waitFor(TeacherAttendaceActivity.class);
		app.until(() -> text(page(app), R.id.tv_average_value).equals("87.5%"));
		assertEquals("授课日视图", text(page(app), R.id.tv_label));
		// the subjects come with their own answer
		app.until(() -> Steps.text(page(app).findViewById(R.id.recycler_list))
				.equals("Java程序设计\n75%\n>\n数据库原理\n100%\n>\n"));

		tapIn(app, page(app), "Java程序设计");
		app.waitFor(TeacherInstructorDayActivity.class);
		assertTrue(app.screenText().contains("Java程序设计"));
		((ViewPager) app.view(R.id.viewpager)).setCurrentItem(0); // the semester's first day, a Monday
		app.until(() -> Steps.text(page(app)).contains("第1节:"));
		assertTrue(Steps.text(page(app)), Steps.text(page(app)).contains("第1节:\n出勤率\n50%\n>\n应到: 2人\n实到: 1人\n"
				+ "到课率: 50%\n旷课率: 50%  1人\n迟到率: 0%  0人\n早退率: 0%  0人\n请假率: 0%  0人\n"));

		tapIn(app, page(app), "第1节:");
		app.waitFor(AttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("旷课1人"));
		String lesson = app.screenText();
		assertTrue(lesson, lesson.contains("Java程序设计\n软件1601班\n陈明\nA101\n第1节"));
		assertTrue(lesson, lesson.contains("旷课1人\n李娜\n"));
		assertTrue(lesson, lesson.contains("迟到0人"));

		app.back().waitFor(TeacherInstructorDayActivity.class);
		app.back().waitFor(TeacherAttendaceActivity.class);
		app.click(R.id.rl_attendance_week);
		app.until(() -> text(page(app), R.id.tv_label).equals("授课周视图")
				&& Steps.text(page(app)).contains("软件1601班"));
		tapIn(app, page(app), "软件1601班");
		app.waitFor(ClassStudentAttendanceActivity.class);
		app.until(() -> app.screenText().contains("李娜"));
		assertTrue(app.screenText().contains("第3周"));
		assertTrue(app.screenText().contains("张伟"));
	}

	/** The instructor's charts and his class's days; "所有班级" → his class → a student's record. */
	@Test
	public void anInstructorFollowsHisClass() throws Exception {
		App app = App.loggedIn("T2002", "333333");
		app.click(R.id.iv_home_header_history);
		app.waitFor(InstructorAttendaceActivity.class);
		app.until(() -> text(page(app), R.id.tv_average_value).equals("91.7%"));
		assertEquals("带班日视图", text(page(app), R.id.tv_label));
		app.until(() -> Steps.text(page(app).findViewById(R.id.recycler_list)).startsWith("软件1601班\n"));

		tapIn(app, page(app), "软件1601班");
		app.waitFor(TeacherInstructorDayActivity.class);
		((ViewPager) app.view(R.id.viewpager)).setCurrentItem(4); // Friday of week 1
		app.until(() -> Steps.text(page(app)).contains("第5节:"));
		assertTrue(Steps.text(page(app)), Steps.text(page(app)).contains("第5节:\n出勤率\n100%\n>\n应到: 2人\n实到: 2人\n"));
		tapIn(app, page(app), "第5节:");
		app.waitFor(AttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
		assertTrue(app.screenText().contains("旷课0人"));

		app.back().waitFor(TeacherInstructorDayActivity.class);
		app.back().waitFor(InstructorAttendaceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(RealtimeListInstructorActivity.class);
		app.until(() -> app.screenText().contains("软件1601班\n91.7%"));
		assertTrue(app.screenText().contains("历史考勤"));
		assertFalse(app.screenText().contains("机电1601班"));

		Steps.tap(app, app.view(R.id.recycler_list), "软件1601班");
		app.waitFor(HistoryUserDataQuery2Activity.class);
		app.until(() -> app.screenText().contains("李娜\n83.3%"));
		assertTrue(app.screenText().contains("综合出勤率 91.7%"));
		assertTrue(app.screenText().contains("张伟\n考勤干部\n100%"));

		Steps.tap(app, app.view(R.id.recycler_list), "李娜");
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
		assertTrue(app.screenText().contains("学生出勤明细"));
	}

	/** 历史考勤 → 所有班级 → a course → its class → a student → his record of the teacher's courses. */
	@Test
	public void aTeacherBrowsesHisCoursesDownToAStudent() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		app.click(R.id.iv_home_header_history);
		app.waitFor(TeacherAttendaceActivity.class);
		app.click(R.id.rl_attendance_all);
		app.waitFor(TeacherQueryCurriculumListActivity.class);
		app.until(() -> app.screenText().contains("数据库原理"));
		assertTrue(app.screenText().contains("课程列表"));

		Steps.tap(app, app.view(R.id.recycler_list), "Java程序设计");
		app.waitFor(ClassAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("软件1601班"));
		assertTrue(app.screenText(), app.screenText().contains("75%\n课程出勤率"));

		Steps.tap(app, app.view(R.id.recycler_list), "软件1601班");
		app.waitFor(HistoryUserDataQuery2Activity.class);
		app.until(() -> app.screenText().contains("李娜\n75%"));

		Steps.tap(app, app.view(R.id.recycler_list), "李娜");
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("数据库原理"));
		String record = Steps.text(app.view(R.id.recycler_list));
		assertTrue(record, record.contains("Java程序设计"));
		assertFalse(record, record.contains("大学英语")); // not his course
	}

	/** Mine → 班级 → the classes he teaches, with his teaching's rate. */
	@Test
	public void aTeacherSeesTheRatesOfTheClassesHeTeaches() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		Steps.tab(app, Steps.TAB_MINE);
		menu(app, R.drawable.my_btn_class);
		app.waitFor(ClassAttendanceDetails2Activity.class);
		View row = Steps.row(app, R.id.recycler_list, "软件1601班");
		assertTrue(app.screenText().contains("授课出勤率"));
		assertFalse(app.screenText().contains("机电1601班"));
		assertEquals(87.5f, (float) ReflectionHelpers.getField(row.findViewById(R.id.scoreview_item_history), "percentage"), 0.01f);
	}

	/** Mine → 学生 → class → student → a course → month → an abnormal period → 迟到. */
	@Test
	public void anInstructorCorrectsALessonOfAStudent() throws Exception {
		App app = App.loggedIn("T2002", "333333");
		openRecord(app, "李娜", "Java程序设计");
		app.until(() -> Steps.text(page(app)).contains("旷课"));
		assertTrue(Steps.text(page(app)).contains(WEEK_1 + "\n第1周\n第一节\n旷课\n" + WEEK_1 + "\n第1周\n第二节\n旷课\n"));

		tapIn(app, page(app), "第一节");
		Dialog picker = App.dialog("迟到");
		Steps.tap(app, picker.getWindow().getDecorView(), "迟到");
		app.until(() -> "修改成功".equals(App.toast()) && Steps.text(page(app)).contains("迟到"));
		app.until(() -> !Steps.text(page(app)).contains("旷课"));
		assertTrue(Steps.text(page(app)).contains(WEEK_1 + "\n第1周\n第一节\n迟到\n" + WEEK_1 + "\n第1周\n第二节\n迟到\n"));
		app.back().waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> Steps.text(Steps.row(app, R.id.recycler_list, "Java程序设计")).contains("2\n迟到\n0\n旷课"));
	}

	/** Home → 我的课表 → my courses with my figures → one course's 旷课 / 迟到 / 早退 / 请假 tabs. */
	@Test
	public void aStudentOpensHisOwnRecordFromHome() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		app.click(R.id.iv_home_header_my_curriculum);
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
		assertTrue(app.screenText().contains("我的出勤明细"));
		String java = Steps.text(Steps.row(app, R.id.recycler_list, "Java程序设计"));
		assertTrue(java, java.startsWith("Java程序设计\n"));
		assertTrue(java, java.contains("4\n已上课程\n0\n迟到\n2\n旷课\n0\n早退"));
		View ring = Steps.row(app, R.id.recycler_list, "Java程序设计").findViewById(R.id.scoreview_item);
		assertEquals(96, (int) ReflectionHelpers.getField(ring, "score")); // two 旷课 at 2 points each

		Steps.tap(app, app.view(R.id.recycler_list), "Java程序设计");
		app.waitFor(AttendanceStateActivity.class);
		app.until(() -> Steps.text(page(app)).contains("第1节"));
		assertTrue(app.screenText().contains("Java程序设计"));
		assertTrue(Steps.text(page(app)).contains(WEEK_1 + " 08:00:00\n第1周\n第1节\n旷课\n" + WEEK_1 + " 08:55:00\n第1周\n第2节\n旷课\n"));
	}

	/** The personal data query (nothing in the app opens it) → a student → his rankings and courses. */
	@Test
	public void anInstructorQueriesAStudentsRanking() throws Exception {
		App app = App.loggedIn("T2002", "333333");
		app.current().startActivity(new Intent(app.current(), UserDataQueryActivity.class));
		app.waitFor(UserDataQueryActivity.class);
		app.type(R.id.et_search, "李").click(R.id.btn_search);
		app.until(() -> app.screenText().contains("李娜"));
		assertTrue(app.screenText(), app.screenText().contains("李娜\n学号： 2016110102\n83.3%"));
		assertFalse(app.screenText().contains("王强"));

		Steps.tap(app, app.view(R.id.recycler_list), "李娜");
		app.waitFor(UserDataQueryDetailsActivity.class);
		app.until(() -> app.screenText().contains("数据库原理"));
		assertEquals("3", text(app.current().getWindow().getDecorView(), R.id.tv_details_user_data_ranking));
	}

	// ---------------------------------------------------------------------------------------

	/** Mine → 学生 → the class → the student → his course: IndividualAttendanceDetailActivity at week 1's month. */
	static void openRecord(App app, String student, String course) throws Exception {
		Steps.tab(app, Steps.TAB_MINE);
		menu(app, R.drawable.my_btn_student);
		app.waitFor(ClassAttendanceDetails2Activity.class);
		app.until(() -> app.screenText().contains("软件1601班"));
		Steps.tap(app, app.view(R.id.recycler_list), "软件1601班");
		app.waitFor(HistoryUserDataQuery2Activity.class);
		app.until(() -> app.screenText().contains(student));
		Steps.tap(app, app.view(R.id.recycler_list), student);
		app.waitFor(UserAttendanceDetailsActivity.class);
		app.until(() -> app.screenText().contains(course));
		Steps.tap(app, app.view(R.id.recycler_list), course);
		app.waitFor(IndividualAttendanceDetailActivity.class);
		if (!YearMonth.from(WEEK_1).equals(YearMonth.now())) {
			app.click(R.id.iv_left); // the month before
		}
	}

	/** Taps the cell of the Mine tab's menu grid that shows the icon. */
	static void menu(App app, int drawableId) throws Exception {
		ViewGroup grid = (ViewGroup) app.view(R.id.gl_mine);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) grid.getChildAt(i);
			if (shadowOf(((ImageView) cell.getChildAt(0)).getDrawable()).getCreatedFromResId() == drawableId) {
				cell.performClick();
				app.step();
				return;
			}
		}
		throw new AssertionError("no such icon on Mine");
	}

	/** Taps the text on a page as Steps.tap does, once its lists have laid out their latest rows. */
	static void tapIn(App app, View page, String text) throws Exception {
		layOut(page);
		Steps.tap(app, page, text);
	}

	private static void layOut(View view) {
		if (view instanceof RecyclerView) {
			view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
			view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				layOut(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The view of the pager's page on show. */
	static View page(App app) {
		ViewPager pager = (ViewPager) app.view(R.id.viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}
}
