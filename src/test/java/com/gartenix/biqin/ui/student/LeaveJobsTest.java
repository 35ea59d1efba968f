package com.gartenix.biqin.ui.student;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.Gallery;
import com.gartenix.biqin.testing.Leaves;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.stubserver.SchoolData;
import com.gartenix.stubserver.SchoolServer;
import com.gartenix.stubserver.UploadStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A student's leave: applying with its type, lessons, reason and photo, picking the lessons
 * week by week, his list, a slip, applying again after a refusal and
 * reporting back; the apply screen's checks and how lessons count as days.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
	/**
	 * User ids as the server stores them: account 2016110101 lists ZHANG_WEI's seeded leaves, and
	 * a leave filed as 2016110102 is stored with LI_NA's id.
	 */
	private static final long ZHANG_WEI = 1001;
	private static final long LI_NA = 1002;
	/**
	 * The first approver on every leave here; a new leave's examineds holds only this id, and its
	 * to-do message is addressed to it alone.
	 */
	private static final long INSTRUCTOR = 2002; // 刘洋, of 软件1601班
	private static final long FACULTY_LEADER = 2005; // 吴刚, of 信息工程系
	/**
	 * Replaced before each test; school is its data, whose tables come back as lists of JSONObject
	 * that tests append to and read back.
	 */
	private SchoolServer server;
	private SchoolData school;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@Before
	public void fresh() throws Exception {
		// A new server per test, so the leave ids and row counts asserted below rest on its seeded
		// tables.
		server = StandIn.fresh();
		school = server.data();
		// The picker opens on 第3周 because of this, and monday() gives the date the stored days are
		// expected to carry.
		StandIn.inWeek3();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	public void aStudentAppliesFromHomeWithAPhoto() throws Exception {
		// Puts one picture in the gallery, so the selector's grid shows the camera tile at
		// position 0 and the picture at 1.
		Gallery.holdOnePicture();
		App app = applyScreen("2016110102", "234567");
		LeaveApplyActivity apply = (LeaveApplyActivity) app.current();
		// With no lessons chosen, only the first approver's row is shown.
		assertEquals(View.GONE, app.view(R.id.rl_leave_apply_second).getVisibility());
		app.click(R.id.ll_leave_apply_type);
		// The type dialog is found by its first entry's text; choosing 病假 is what later stores
		// leaveType 2.
		Steps.tap(app, App.dialog("事假").getWindow().getDecorView(), "病假");
		// last = -1 means a single tap, so one period is chosen: half a day, one lesson.
		pickLessons(app, "Java程序设计", 0, -1); // Monday's first period of two
		assertEquals("病假", text(app, R.id.tv_leave_apply_type));
		assertEquals("半天  共1节", text(app, R.id.tv_leave_apply_time));
		app.type(R.id.et_leave_apply_remarks, "发烧去医院");
		app.click(R.id.iv_img1);
		Steps.tap(app, App.dialog("相册").getWindow().getDecorView(), "相册");
		app.waitFor(MultiImageSelectorActivity.class);
		GridView gallery = find(app.current().getWindow().getDecorView(), GridView.class);
		// Position 1 skips the camera tile; a click at 0 would open the camera instead.
		gallery.performItemClick(gallery.getChildAt(1), 1, 1); // the picture, after the camera tile
		app.waitFor(LeaveApplyActivity.class);
		app.click(R.id.tv_submit_applications);
		app.click(App.dialog("确定要提交请假申请吗？"), R.id.tv_dialog_confirm);

		// The screen finishes only after the server has answered, so the rows are read after this
		// wait, not before.
		app.until(apply::isFinishing);
		assertEquals("提交成功", App.toast());
		JSONObject leave = lastLeave();
		assertEquals(LI_NA, leave.getLong("userId"));
		assertEquals(2, leave.getInt("leaveType"));
		assertEquals("半天", leave.getString("dayCount"));
		assertEquals(2, leave.getInt("status"));
		// One entry per date, with 1-based period numbers; monday() keeps this independent of the
		// week the test runs in.
		assertEquals("[{\"dayTime\":\"" + monday() + "\",\"classIndexs\":[1]}]", leave.getJSONArray("days").toString());
		assertNotNull("the photo is uploaded", server.uploads().get(leave.getJSONArray("imageIds").getLong(0)));
		// A half-day leave needs only the instructor; longer leaves bring in the faculty leader,
		// as the picker test shows.
		assertEquals("[{\"userId\":2002,\"status\":2}]", leave.getJSONArray("examineds").toString());
		assertNotNull("the instructor's to-do", toDo(INSTRUCTOR, leave));
	}

	@Test
	public void thePickerPagesWeeksAndTakesARangeAcrossThem() throws Exception {
		App app = applyScreen("2016110101", "123456");
		app.click(R.id.ll_leave_apply_time);
		SelectLeaveApplyTimeActivity picker = app.waitFor(SelectLeaveApplyTimeActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
		assertTrue(app.screenText().contains("第3周"));
		app.click(R.id.right_arrow);
		assertTrue(app.screenText().contains("第4周"));
		app.until(() -> app.screenText().contains("大学英语"));
		tapLesson(app, "大学英语", 0); // next Friday's period 5
		// Dragging rightwards, from x 100 to 500, pages back one week, just as the left arrow
		// would.
		swipe(app, picker, 100, 500); // back to this week
		assertTrue(app.screenText().contains("第3周"));
		app.until(() -> app.screenText().contains("Java程序设计"));
		tapLesson(app, "Java程序设计", 0); // this Monday's period 1
		app.click(R.id.btn_submit);

		app.waitFor(LeaveApplyActivity.class);
		// this week's six periods and next week's Monday, Wednesday and Friday's first: 5 days and a half
		assertEquals("5天半  共11节", text(app, R.id.tv_leave_apply_time));
		assertTrue(text(app, R.id.tv_leave_apply_start_indexs).endsWith("星期一 第1节"));
		assertTrue(text(app, R.id.tv_leave_apply_end_indexs).endsWith("星期五 第5节"));
		// Five and a half days is enough to bring in a second approver but not a third.
		assertEquals("吴刚", text(app, R.id.tv_leave_apply_second_name));
		assertEquals(View.VISIBLE, app.view(R.id.rl_leave_apply_second).getVisibility());
		assertEquals("a week's leave needs the third", View.GONE, app.view(R.id.rl_leave_apply_third).getVisibility());
	}

	/** Paged back before next week's timetable came: it fills next week, not the week shown. */
	@Test
	public void aWeekLeftBeforeItsTimetableCameGetsItAndTheWeekShownKeepsItsOwn() throws Exception {
		App app = applyScreen("2016110101", "123456");
		app.click(R.id.ll_leave_apply_time);
		app.waitFor(SelectLeaveApplyTimeActivity.class);
		app.until(() -> app.screenText().contains("大学英语"));
		app.click(R.id.right_arrow);
		// The next week's request is sent, but its answer is not handled before the arrow returns
		// to week 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // next week's request goes out
		app.click(R.id.left_arrow);
		// The late answer for week 4 arrives while week 3 is shown; the checks below prove it
		// filled week 4's page and left week 3's lessons and selection alone.
		StandIn.settle();
		assertTrue(app.screenText().contains("第3周"));
		tapLesson(app, "Java程序设计", 0); // this Monday's period 1
		app.click(R.id.right_arrow);
		app.until(() -> app.screenText().contains("大学英语"));
		app.click(R.id.btn_submit);

		app.waitFor(LeaveApplyActivity.class);
		// The start stays at the period tapped in week 3, so the late fill did not clear or move
		// the choice.
		assertEquals(" 第3周 星期一 第1节", text(app, R.id.tv_leave_apply_start_indexs));
	}

	@Test
	public void aStudentListsHisLeavesFromMine() throws Exception {
		// A pending half-day 事假 dated tomorrow, listed beside the refused 病假 the seeded data
		// already holds.
		Leaves.add(ZHANG_WEI, 1, 0.5, 2, LocalDate.now().plusDays(1), new int[]{1}, INSTRUCTOR, 2);
		App app = myLeaves("2016110101", "123456");
		assertTrue(Steps.text(Steps.row(app, R.id.recycler_list, "病假(共1天)")).contains("已拒绝"));
		View pending = Steps.row(app, R.id.recycler_list, "事假(共半天)");
		assertTrue(Steps.text(pending).contains("待审批"));
		String screen = app.screenText();
		// The added leave is the newer row, so it must appear above the seeded one.
		assertTrue("newest first", screen.indexOf("事假(共半天)") < screen.indexOf("病假(共1天)"));

		pending.performClick();
		app.step().waitFor(LeaveDetailsActivity.class);
		// The details screen uses full-width parentheses where the list used ASCII ones; the two
		// strings differ on purpose.
		app.until(() -> "事假（共半天）".equals(text(app, R.id.tv_leave_details_type)));
	}

	@Test
	public void aStudentReadsHisSlipWithItsApproversAndPhoto() throws Exception {
		UploadStore.StoredFile photo = server.uploads().add("note.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		// The instructor has agreed and the faculty leader has not, so only the first approver's
		// mark should be visible.
		Leaves.add(ZHANG_WEI, 1, 3, 2, LocalDate.now().plusDays(1), new int[]{1, 2}, INSTRUCTOR, 1, FACULTY_LEADER, 2)
				.put("imageIds", new JSONArray().put(photo.id));
		App app = myLeaves("2016110101", "123456");
		Steps.row(app, R.id.recycler_list, "事假(共3天)").performClick();
		app.step().waitFor(LeaveDetailsActivity.class);
		// Waits for the second approver's name, which arrives last; the checks below would race
		// without it.
		app.until(() -> "吴刚".equals(text(app, R.id.tv_leave_apply_second_name)));

		assertEquals("我的请假申请", text(app, R.id.tv_leave_details_title));
		assertEquals("待审批", text(app, R.id.tv_leave_details_status));
		assertEquals("事假（共3天）", text(app, R.id.tv_leave_details_type));
		assertTrue(text(app, R.id.tv_leave_details_start_indexs).endsWith(" 第1节"));
		assertTrue(text(app, R.id.tv_leave_details_end_indexs).endsWith(" 第2节"));
		assertEquals("刘洋", text(app, R.id.tv_leave_apply_first_name));
		assertEquals("the instructor has agreed", View.VISIBLE, app.view(R.id.iv_leave_apply_first_status).getVisibility());
		assertEquals(View.GONE, app.view(R.id.iv_leave_apply_second_status).getVisibility());
		assertEquals(View.GONE, app.view(R.id.tv_leave_apply_third_name).getVisibility());
		// On a student's own pending slip there is neither an approve button nor 重新申请.
		assertEquals(View.GONE, app.view(R.id.btn_leave_details_agree).getVisibility());
		assertEquals(View.GONE, app.view(R.id.tv_leave_details_apply_again).getVisibility());

		app.click(R.id.iv_image1);
		DisplayPictureActivity viewer = app.waitFor(DisplayPictureActivity.class);
		// The viewer receives the stored file's path, not the upload id the leave holds.
		assertEquals(Arrays.asList(photo.path), viewer.getIntent().getSerializableExtra("images"));
	}

	@Test
	public void aRefusedLeaveIsAppliedForAgain() throws Exception {
		// Depends on the seeded refused leave and its refusal remark; nothing is added here.
		App app = myLeaves("2016110101", "123456");
		Steps.row(app, R.id.recycler_list, "病假(共1天)").performClick();
		app.step().waitFor(LeaveDetailsActivity.class);
		app.until(() -> "请补交医院证明".equals(text(app, R.id.tv_leave_details_remarks_content)));
		assertEquals("已拒绝", text(app, R.id.tv_leave_details_status));
		assertEquals("刘洋", text(app, R.id.tv_leave_details_remarks_user));
		app.click(R.id.tv_leave_details_apply_again);

		app.waitFor(LeaveApplyActivity.class);
		// Applying again fills type, lessons and reason from the refused leave.
		app.until(() -> "1天 共2节".equals(text(app, R.id.tv_leave_apply_time)));
		assertEquals("病假", text(app, R.id.tv_leave_apply_type));
		assertEquals("发烧就医", text(app, R.id.et_leave_apply_remarks));
		assertTrue(text(app, R.id.tv_leave_apply_start_indexs).endsWith("星期一 第1节"));
		assertTrue(text(app, R.id.tv_leave_apply_end_indexs).endsWith("星期一 第2节"));
		app.click(R.id.tv_submit_applications);
		app.click(App.dialog("确定要提交请假申请吗？"), R.id.tv_dialog_confirm);

		app.waitFor(MyLeaveListActivity.class);
		JSONObject again = lastLeave();
		// A new row with id 2 is added; the refused leave is not edited in place.
		assertEquals(2, again.getLong("id"));
		// The dates are the refused leave's own, carried over as they were rather than worked out
		// from today.
		assertEquals("[{\"dayTime\":\"2026-12-07\",\"classIndexs\":[1,2]}]", again.getJSONArray("days").toString());
		assertEquals("1天", again.getString("dayCount"));
		assertEquals(2, again.getInt("leaveType"));
		app.until(() -> app.screenText().contains("待审批")); // the list again, with the new leave
	}

	@Test
	public void aStudentReportsBackFromAnApprovedLeave() throws Exception {
		// An approved leave; the status check below reads this same object, which the server
		// changes in place when the student reports back.
		JSONObject leave = Leaves.add(LI_NA, 2, 1, 1, LocalDate.now().plusDays(1), new int[]{1, 2}, INSTRUCTOR, 1);
		App app = myLeaves("2016110102", "234567");
		Steps.row(app, R.id.recycler_list, "已通过").performClick();
		app.step().waitFor(LeaveDetailsActivity.class);
		app.until(() -> "已通过".equals(text(app, R.id.tv_leave_details_status)));
		app.click(R.id.tv_leave_details_sick_leave);
		app.click(App.dialog("确认销假？"), R.id.tv_dialog_confirm);

		app.until(() -> "我的销假申请".equals(text(app, R.id.tv_leave_details_title)));
		assertEquals("提交成功", App.toast());
		assertEquals("待审批", text(app, R.id.tv_leave_details_status));
		assertEquals(View.VISIBLE, app.view(R.id.tv_leave_details_wait).getVisibility());
		assertEquals(View.GONE, app.view(R.id.tv_leave_details_sick_leave).getVisibility());
		// Reporting back moves the leave to status 5, and the instructor gets a new to-do for it.
		assertEquals(5, leave.getInt("status"));
		assertNotNull("the instructor's to-do", toDo(INSTRUCTOR, leave));
	}

	/** Type, lessons, reason, in that order, only the first missing one told; an empty pick is no lessons. */
	@Test
	public void theApplyChecksComeInTheirOrder() throws Exception {
		// Counted first so the test can show that no check, nor the confirm dialog itself, added a
		// row.
		int leaves = school.table("leaves").size();
		App app = applyScreen("2016110102", "234567");
		app.click(R.id.tv_submit_applications);
		assertEquals("请选择请假类型", App.toast());
		app.click(R.id.ll_leave_apply_type);
		Steps.tap(app, App.dialog("事假").getWindow().getDecorView(), "其他");
		app.click(R.id.tv_submit_applications);
		assertEquals("请选择请假节数", App.toast());

		app.click(R.id.ll_leave_apply_time);
		app.waitFor(SelectLeaveApplyTimeActivity.class);
		// Confirming an empty pick returns to the apply screen with no lessons, which fails the
		// same check as never picking.
		app.click(R.id.btn_submit); // nothing chosen
		app.waitFor(LeaveApplyActivity.class);
		app.click(R.id.tv_submit_applications);
		assertEquals("请选择请假节数", App.toast());

		pickLessons(app, "Java程序设计", 0, 1);
		// A reason made only of spaces fails like an empty one.
		app.type(R.id.et_leave_apply_remarks, "  ");
		app.click(R.id.tv_submit_applications);
		assertEquals("请填写请假原因", App.toast());
		app.type(R.id.et_leave_apply_remarks, "参加比赛");
		app.click(R.id.tv_submit_applications);
		assertNotNull(App.dialog("确定要提交请假申请吗？"));
		assertEquals(leaves, school.table("leaves").size());
	}

	/**
	 * A day's lessons count as a whole day from the settings' half-day number for a day with that
	 * many lessons on (half4 = 3), as half a day below it.
	 */
	@Test
	public void aDayCountsWholeFromItsHalfDaySetting() throws Exception {
		// A Thursday subject for class 101 that runs from period 1 over 4 periods, so a single day
		// offers four periods to pick from.
		school.table("subjects").add(new JSONObject().put("id", 55).put("name", "体育"));
		school.table("curriculums").add(new JSONObject().put("id", 65).put("subjectId", 55).put("teacherId", 2001)
				.put("classIds", new JSONArray().put(101)).put("classroomId", 41).put("dayInWeek", 4).put("classIndex", 1)
				.put("classNum", 4).put("startWeek", 1).put("endWeek", 18).put("type", 0));
		App app = applyScreen("2016110101", "123456");
		// Indexes 1 and 3 are periods 2 and 4: three lessons, which reaches half4 = 3, so the day
		// counts as 1天.
		pickLessons(app, "体育", 1, 3); // Thursday's periods 2-4 of 4
		assertEquals("1天  共3节", text(app, R.id.tv_leave_apply_time));

		// The earlier start at period 2 is kept and the end becomes period 3; two lessons fall
		// below 3, so the day is 半天.
		pickLessons(app, "体育", 2, -1); // the range kept from before now ends at period 3
		assertEquals("半天  共2节", text(app, R.id.tv_leave_apply_time));
		assertTrue(text(app, R.id.tv_leave_apply_end_indexs).endsWith("星期四 第3节"));
	}

	// ---------------------------------------------------------------------------------------

	/** Logged in, the home tab's 个人请假 icon: the apply screen with the first approver shown. */
	private static App applyScreen(String account, String password) throws Exception {
		App app = App.loggedIn(account, password);
		app.click(R.id.iv_home_header_leave);
		app.waitFor(LeaveApplyActivity.class);
		// Waits for the first approver's name, which comes from the server; tests then act on a
		// fully loaded screen.
		app.until(() -> "刘洋".equals(text(app, R.id.tv_leave_apply_first_name)));
		return app;
	}

	/** Logged in, the Mine tab's 请假 icon: the student's leaves listed. */
	private static App myLeaves(String account, String password) throws Exception {
		App app = App.loggedIn(account, password);
		Steps.tab(app, Steps.TAB_MINE);
		// The icon is found by its drawable; the wait runs after a step, so the tap has been
		// handled first.
		Steps.mineIcon(app, R.drawable.my_btn_ask_for_leave).performClick();
		app.step().waitFor(MyLeaveListActivity.class);
		return app;
	}

	/** On the apply screen, 请假时间: taps the nth and then the mth period of the subject this week (m < 0: none), 确定. */
	private static void pickLessons(App app, String subject, int first, int last) throws Exception {
		app.click(R.id.ll_leave_apply_time);
		app.waitFor(SelectLeaveApplyTimeActivity.class);
		app.until(() -> app.screenText().contains(subject));
		tapLesson(app, subject, first);
		if (last >= 0) {
			tapLesson(app, subject, last);
		}
		app.click(R.id.btn_submit);
		app.waitFor(LeaveApplyActivity.class);
	}

	/** Taps the nth period of the subject shown on the time picker's week. */
	private static void tapLesson(App app, String subject, int n) throws Exception {
		// Gathers, in depth-first order, each TextView whose text equals the subject, and n
		// indexes that list; too few matches throws IndexOutOfBoundsException.
		List<View> lessons = new ArrayList<View>();
		collect(app.view(R.id.fragment_container), subject, lessons);
		lessons.get(n).performClick();
		// Lets the click's work run before the caller checks the screen.
		app.step();
	}

	/**
	 * Pre-order walk: a view is checked before its children, so matches come in layout order.
	 */
	private static void collect(View view, String text, List<View> found) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text, found);
		}
	}

	/** A quick horizontal swipe across the screen from x to x. */
	private static void swipe(App app, SelectLeaveApplyTimeActivity picker, float from, float to) throws Exception {
		// All events share one down time; the five moves are 10 ms apart at y 400, so from 100 to
		// 500 they pass 180, 260, 340, 420 and 500, with the up at 50 ms.
		long down = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 400, 0));
		for (int i = 1; i <= 5; i++) {
			picker.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 5, 400, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, 400, 0));
		app.step();
	}

	private static String text(App app, int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Relies on new leaves being appended, so the newest is at the end; an empty table throws.
	 */
	private JSONObject lastLeave() {
		List<JSONObject> leaves = school.table("leaves");
		return leaves.get(leaves.size() - 1);
	}

	/** The approver's to-do about the leave, or null. */
	private JSONObject toDo(long approverId, JSONObject leave) throws Exception {
		for (JSONObject message : school.table("messages")) {
			if (message.getInt("type") == 7 && message.optLong("leaveId") == leave.getLong("id")
					&& message.getJSONArray("userIds").toString().equals("[" + approverId + "]")) {
				return message;
			}
		}
		return null;
	}

	private static String monday() {
		// The Monday of today's ISO week, today itself on a Monday; a Thursday gives the date
		// three days back.
		return LocalDate.now().with(DayOfWeek.MONDAY).toString();
	}
}
