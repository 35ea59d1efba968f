/*
 * Runs the leave-approval screens against the school data that StandIn serves and checks both what
 * the screens show and what ends up stored. Each test seeds leaves with Leaves.add, logs in,
 * reaches the ApproveActivity list through approvals() and opens one leave in LeaveDetailsActivity
 * through slip(). Assertions then read the leave's JSON record, which the app's requests change.
 * reminder() searches the messages table for the note sent to the student, and the first test asks
 * the Timetable how a covered period is marked. The last test opens LeaveApprovalActivity
 * directly, with a Leave built from day() and no server data.
 */
package com.gartenix.biqin.ui.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.Leaves;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.student.LeaveApprovalActivity;
import com.gartenix.biqin.ui.student.LeaveDetailsActivity;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.Leave;
import com.gartenix.stubserver.SchoolData;
import com.gartenix.stubserver.Timetable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Approving students' leave: the class instructor and the faculty leader after him for a
 * longer leave, from the Mine tab's approval icons; who may act when, refusing with a reason,
 * a report-back; and the local 销假审批 screen that nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveApprovalJobsTest {
	/**
	 * These ids are the users' ids in SchoolData; reminder() and school.user() look people up by
	 * them, while logins use account strings.
	 */
	private static final long ZHANG_WEI = 1001;
	private static final long LI_NA = 1002;
	/**
	 * Passed to Leaves.add as approvers, each followed by a number; the tests with two approvers
	 * give the instructor 2 and the leader 0 or 1.
	 */
	private static final long INSTRUCTOR = 2002; // 刘洋, of 软件1601班
	private static final long FACULTY_LEADER = 2005; // 吴刚, of 信息工程系
	private SchoolData school;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@Before
	public void fresh() throws Exception {
		// Each test gets its own data, so leaves and messages left by an earlier test cannot match
		// reminder() or show up on a list; every test then runs with the same week setting.
		school = StandIn.fresh().data();
		StandIn.inWeek3();
	}

	@After
	public void settle() throws Exception {
		// Lets requests still in flight finish before the next test replaces the data.
		StandIn.settle();
	}

	@Test
	public void theInstructorApprovesALeaveAndItsPeriodsAreLeave() throws Exception {
		// The returned lesson's id is compared below with the lesson the timetable finds for LI_NA
		// tomorrow, so the approved leave has period 1 of a known lesson to cover.
		JSONObject java = StandIn.lessonTomorrow(61); // 软件1601班, period 1
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// The returned JSON is the stored record itself, so its "status" can be read after the app
		// agrees; here the instructor is the only approver.
		JSONObject leave = Leaves.add(LI_NA, 1, 0.5, 2, tomorrow, new int[]{1}, INSTRUCTOR, 2);
		App app = approvals("T2002", "333333", R.drawable.my_btn_approve);
		slip(app, "李娜 事假(共半天)");
		assertEquals("李娜的请假申请", text(app, R.id.tv_leave_details_title));
		assertEquals("软件1601班", text(app, R.id.tv_leave_details_classname));
		app.click(R.id.btn_leave_details_agree);

		// The agree request answers asynchronously, so the status text is polled; the toast can be
		// read only once it has come.
		app.until(() -> "已通过".equals(text(app, R.id.tv_leave_details_status)));
		assertEquals("已同意", App.toast());
		assertEquals(View.GONE, app.view(R.id.btn_leave_details_agree).getVisibility());
		app.back();
		app.waitFor(ApproveActivity.class);
		app.until(() -> Steps.text(Steps.row(app, R.id.recycler_list, "李娜 事假(共半天)")).contains("已通过"));
		// After the last approver agrees, the record's status is 1, as the leader test also
		// expects.
		assertEquals(1, leave.getInt("status"));
		assertNotNull("李娜 is told", reminder(LI_NA, leave, "请假申请已通过"));
		Timetable timetable = school.timetable();
		Timetable.Lesson lesson = timetable.lessonsOf(school.user(LI_NA), tomorrow).get(0);
		assertEquals(java.getLong("id"), lesson.curriculumId());
		// The timetable now marks LI_NA's period 1 of tomorrow's lesson as LEAVE, checked at the
		// current moment.
		assertEquals(Timetable.LEAVE, timetable.status(LI_NA, lesson, 1, LocalDateTime.now()));
	}

	@Test
	public void aLongLeaveGoesOnToTheFacultyLeader() throws Exception {
		// Two approvers: the instructor's agreement alone does not settle this leave.
		JSONObject leave = Leaves.add(ZHANG_WEI, 1, 3, 2, LocalDate.now().plusDays(1), new int[]{1, 2},
				INSTRUCTOR, 2, FACULTY_LEADER, 0);
		App app = approvals("T2002", "333333", R.drawable.my_btn_approve);
		slip(app, "张伟 事假(共3天)");
		app.click(R.id.btn_leave_details_agree);
		// The first approver's status icon appearing shows his step is done, while the overall
		// status stays 待审批 because the leader is still to act.
		app.until(() -> app.view(R.id.iv_leave_apply_first_status).getVisibility() == View.VISIBLE);
		assertEquals("not through yet", "待审批", text(app, R.id.tv_leave_details_status));
		assertEquals(View.GONE, app.view(R.id.btn_leave_details_agree).getVisibility());
		app.back();

		App leader = App.loggedIn("T2005", "666666");
		Steps.tab(leader, Steps.TAB_MINE);
		ViewGroup icon = (ViewGroup) Steps.mineIcon(leader, R.drawable.my_btn_approve_for_leader);
		// The icon's second child is shown when the leader has leaves waiting; it is polled
		// because the count loads after the tab opens.
		leader.until(() -> icon.getChildAt(1).getVisibility() == View.VISIBLE); // his to-do
		icon.performClick();
		leader.step().waitFor(ApproveActivity.class);
		assertEquals("the leader's list only, no tabs", View.GONE, leader.view(R.id.ll_tablelayout).getVisibility());
		slip(leader, "张伟 事假(共3天)");
		assertEquals("吴刚", text(leader, R.id.tv_leave_apply_second_name));
		leader.click(R.id.btn_leave_details_agree);
		leader.until(() -> "已通过".equals(text(leader, R.id.tv_leave_details_status)));
		assertEquals(1, leave.getInt("status"));
		assertNotNull("张伟 is told", reminder(ZHANG_WEI, leave, "请假申请已通过"));
	}

	/** Refusing asks for a reason and keeps asking while it is empty; the student learns it. */
	@Test
	public void aRefusalNeedsAReason() throws Exception {
		JSONObject leave = Leaves.add(LI_NA, 2, 1, 2, LocalDate.now().plusDays(1), new int[]{1, 2}, INSTRUCTOR, 2);
		App app = approvals("T2002", "333333", R.drawable.my_btn_approve);
		slip(app, "李娜 病假(共1天)");
		app.click(R.id.btn_leave_details_refused);
		// Posting with an empty input keeps the dialog open and sends nothing, so the record's
		// status below is still 2.
		Dialog reason = App.dialog("提交");
		app.click(reason, R.id.tv_dialog_post);
		assertEquals("请输入拒绝原因", App.toast());
		assertTrue(reason.isShowing());
		assertEquals(2, leave.getInt("status"));

		((EditText) reason.findViewById(R.id.et_dialog_input)).setText("当天有考试，请改期");
		app.click(reason, R.id.tv_dialog_post);
		assertFalse(reason.isShowing());
		app.until(() -> "已拒绝".equals(text(app, R.id.tv_leave_details_status)));
		assertEquals("当天有考试，请改期", text(app, R.id.tv_leave_details_remarks_content));
		assertEquals(3, leave.getInt("status"));
		// The message's content ends with the reason typed in the dialog.
		assertTrue(reminder(LI_NA, leave, "请假申请未通过").getString("content").endsWith("当天有考试，请改期"));
	}

	/**
	 * The buttons are the approver's whose turn it is: not the student's, not the leader's before
	 * the instructor has agreed (the leave is not on his list yet); a report-back is the
	 * instructor's alone, which a later approver sees as approved.
	 */
	@Test
	public void onlyTheApproverWhoseTurnItIsMayAct() throws Exception {
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// This leave is still with the instructor, so the leader's list must not show any 事假 row.
		Leaves.add(ZHANG_WEI, 1, 3, 2, tomorrow, new int[]{1, 2}, INSTRUCTOR, 2, FACULTY_LEADER, 0);
		// Kept so its status and reminder can be checked after the instructor agrees to the
		// report-back; the test expects status 6 then.
		JSONObject back = Leaves.add(ZHANG_WEI, 2, 3, 5, tomorrow, new int[]{3, 4}, INSTRUCTOR, 2, FACULTY_LEADER, 1);
		App student = App.loggedIn("2016110101", "123456");
		Steps.tab(student, Steps.TAB_MINE);
		Steps.mineIcon(student, R.drawable.my_btn_ask_for_leave).performClick();
		// step() returns the app, so the row search runs only after the tap has been handled.
		Steps.row(student.step(), R.id.recycler_list, "事假(共3天)").performClick();
		student.step().waitFor(LeaveDetailsActivity.class);
		student.until(() -> "待审批".equals(text(student, R.id.tv_leave_details_status)));
		assertEquals(View.GONE, student.view(R.id.btn_leave_details_agree).getVisibility());

		App leader = approvals("T2005", "666666", R.drawable.my_btn_approve_for_leader);
		slip(leader, "张伟 病假(共3天)");
		// The leader sees the report-back as already approved and gets no buttons, because the
		// report-back is the instructor's alone.
		assertEquals("已通过", text(leader, R.id.tv_leave_details_status));
		assertEquals(View.GONE, leader.view(R.id.btn_leave_details_agree).getVisibility());
		leader.back();
		assertFalse("not his turn yet", leader.screenText().contains("事假"));

		App instructor = approvals("T2002", "333333", R.drawable.my_btn_approve);
		slip(instructor, "张伟 病假(共3天)");
		assertEquals("张伟的销假申请", text(instructor, R.id.tv_leave_details_title));
		assertEquals(View.VISIBLE, instructor.view(R.id.btn_leave_details_agree).getVisibility());
		instructor.click(R.id.btn_leave_details_agree);
		instructor.until(() -> instructor.view(R.id.tv_leave_details_pass).getVisibility() == View.VISIBLE);
		assertEquals("已通过", text(instructor, R.id.tv_leave_details_status));
		assertEquals(6, back.getInt("status"));
		assertNotNull(reminder(ZHANG_WEI, back, "销假申请已通过"));
	}

	/** Opened with a leave (nothing in the app opens it), it shows the leave and takes a refusal remark. */
	@Test
	public void theLocalCancellationScreenTakesARefusalRemark() throws Exception {
		// Built in memory and passed in the intent bundle under "leave", so this screen shows it
		// without any request.
		Leave leave = new Leave();
		leave.setLeaveType(2);
		leave.setDayCount("2天");
		leave.setStatus(2);
		leave.setTimestamp("2026-12-14 08:30:00");
		leave.setDays(Arrays.asList(day("2026-12-15", 1, 2), day("2026-12-16", 3, 4)));
		Bundle bundle = new Bundle();
		bundle.putSerializable("leave", leave);
		App app = App.open(new Intent(RuntimeEnvironment.getApplication(), LeaveApprovalActivity.class)
				.putExtra("INTENT_BUNDLE", bundle));
		// Leave type 2 is shown as 病假, followed by the dayCount text as it was set.
		assertEquals("病假（共2天)", text(app, R.id.tv_leave_details_type));
		assertEquals("待审批", text(app, R.id.tv_leave_details_status));
		// The timestamp is shown as month/day only.
		assertEquals("12/14", text(app, R.id.tv_leave_details_apply_time));
		// The first Day gives the start date and periods, and the last Day gives the end; the
		// date's dashes become slashes.
		assertEquals("2026/12/15 第1,2节", text(app, R.id.tv_leave_details_start_time) + text(app, R.id.tv_leave_details_start_indexs));
		assertEquals("2026/12/16 第3,4节", text(app, R.id.tv_leave_details_end_time) + text(app, R.id.tv_leave_details_end_indexs));

		app.click(R.id.tv_cancel);
		Dialog remark = App.dialog("提交");
		((EditText) remark.findViewById(R.id.et_dialog_input)).setText("材料不全");
		app.click(remark, R.id.tv_dialog_post);
		assertFalse(remark.isShowing());
		// The refusal changes only what this screen shows; status and remark are read back from
		// the views.
		assertEquals("已拒绝", text(app, R.id.tv_leave_details_status));
		assertEquals("材料不全", text(app, R.id.tv_leave_details_remarks_content));
		assertEquals(View.GONE, app.view(R.id.tv_pass).getVisibility());
		assertEquals(View.GONE, app.view(R.id.tv_cancel).getVisibility());
	}

	// ---------------------------------------------------------------------------------------

	/** Logged in, the Mine tab's approval icon: the leave list. */
	private static App approvals(String account, String password, int icon) throws Exception {
		App app = App.loggedIn(account, password);
		Steps.tab(app, Steps.TAB_MINE);
		Steps.mineIcon(app, icon).performClick();
		// Returns once ApproveActivity is the current screen, so callers can look up rows at once.
		app.step().waitFor(ApproveActivity.class);
		return app;
	}

	/** The leave's row on the approval list: its slip, loaded. */
	private static void slip(App app, String row) throws Exception {
		Steps.row(app, R.id.recycler_list, row).performClick();
		app.step().waitFor(LeaveDetailsActivity.class);
		// The title alone cannot tell a loaded slip from an empty layout, so this waits until
		// StandIn has answered and then steps once more to apply the answer.
		app.until(StandIn::answered).step(); // the layout's own title ends with 申请 too
	}

	private static String text(App app, int id) {
		// Works only for views that are TextViews; any other view would throw ClassCastException.
		return ((TextView) app.view(id)).getText().toString();
	}

	/** The reminder with the title that the student got about the leave, or null. */
	private JSONObject reminder(long userId, JSONObject leave, String title) throws Exception {
		// A match needs type 1, this leave's id, the exact title, and a userIds array holding only
		// this user; optLong gives 0 when a message has no leaveId.
		for (JSONObject message : school.table("messages")) {
			if (message.getInt("type") == 1 && message.optLong("leaveId") == leave.getLong("id")
					&& title.equals(message.getString("title"))
					&& message.getJSONArray("userIds").toString().equals("[" + userId + "]")) {
				return message;
			}
		}
		// Returns null when nothing matches, which the assertNotNull calls report.
		return null;
	}

	/**
	 * Builds a Day with one ClassIndex for each period, in the order given, as
	 * LeaveApprovalActivity reads them for its start and end text.
	 */
	private static Day day(String date, int... periods) {
		Day day = new Day();
		day.setDayTime(date);
		List<ClassIndex> indexes = new ArrayList<ClassIndex>();
		for (int period : periods) {
			ClassIndex index = new ClassIndex();
			index.setIndex(period);
			indexes.add(index);
		}
		day.setClassIndexs(indexes);
		return day;
	}
}
