/*
 * Tests the free-classroom search by filling the home tab's 空教室 form the way a finger does and
 * reading what the result screen lists. `pickDate` and `turn` move the wheel pickers with real tap
 * events, one item at a time, until each wheel reaches its target position. One test books a
 * lesson for tomorrow and expects that room to be missing from the results. The other test forces
 * period 1 to start at midnight so it has always begun, then walks the dialogs' refusals in order.
 */
package com.gartenix.biqin.ui.student;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.business.model.ClassTime;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import unnamed.AttendanceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Free classrooms: a date, periods and a campus on the home tab's 空教室 screen, then the
 * rooms of that campus with no lesson in those periods; the screen's input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyClassroomJobsTest {
	/**
	 * Timetable entry id passed to `StandIn`; its lesson occupies periods 1–2 in A101.
	 */
	private static final long MONDAY_1_2 = 61; // room A101, 主校区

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
	public void aStudentFindsTheFreeRoomsOfACampus() throws Exception {
		// Tomorrow, so the lesson-taken room must drop out of the results for the date picked
		// below.
		StandIn.lessonTomorrow(MONDAY_1_2); // period 1 in A101
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		App app = emptyClassroomScreen();

		app.click(R.id.ll_empty_room_time);
		Dialog dates = App.dialog("指定日期");
		pickDate(app, dates, tomorrow);
		app.click(dates, R.id.tv_dialog_confirm);
		assertFalse(dates.isShowing());
		app.click(R.id.ll_empty_room_class_index);
		Dialog periods = App.dialog("空闲课节");
		// The end wheel starts at the same period as the start wheel; one step down makes 1-2.
		turn(app, periods.findViewById(R.id.wheel_class_index_picker_end), 1); // 第2节
		app.click(periods, R.id.tv_dialog_confirm);
		assertEquals("1-2", text(app, R.id.tv_empty_room_class_index));
		app.click(R.id.ll_empty_room_campus);
		// The campus list is tapped by its text inside the dialog's own window.
		Steps.tap(app, App.dialog("所有教室").getWindow().getDecorView(), "主校区");
		app.click(R.id.btn_empty_classroon_query);

		app.waitFor(EmptyClassroomResultActivity.class);
		// The result list loads asynchronously, so wait for a free room before reading the whole
		// screen.
		app.until(() -> app.screenText().contains("A203"));
		String screen = app.screenText();
		assertTrue(screen, screen.contains(tomorrow.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"))));
		assertTrue(screen, screen.contains("A203\n主校区\n空闲节次 \n1-2"));
		assertFalse(screen, screen.contains("A101"));
		assertFalse(screen, screen.contains("B105"));
	}

	/** 不能选择之前的时间, 结束的节数不能小于开始节数, 不能选择之前的课节, 请选择空闲课节, in the code's order. */
	@Test
	public void pastDatesReversedOrBegunPeriodsAndNoPeriodsAreRefused() throws Exception {
		// A start of 00:00 means period 1 has already begun at any time the test runs.
		StandIn.start().data().timetable().classTime(1).put("startTime", "00:00");
		App app = emptyClassroomScreen();
		// the class times MainStudentActivity keeps from ClassTimeList (served in another part of
		// the work; not in this tree yet), as the server has them
		ClassTime first = new ClassTime();
		first.setIndexs(1);
		first.setStartTime("00:00");
		AttendanceHelper.getInstance(RuntimeEnvironment.getApplication()).setClassTimes(Collections.singletonList(first));
		// Kept to show that cancelling the date dialog leaves the shown date unchanged.
		String today = text(app, R.id.tv_empty_room_time);

		app.click(R.id.ll_empty_room_time);
		Dialog dates = App.dialog("指定日期");
		pickDate(app, dates, LocalDate.now().minusDays(1));
		app.click(dates, R.id.tv_dialog_confirm);
		assertEquals("不能选择之前的时间", App.toast());
		assertTrue(dates.isShowing());
		app.click(dates, R.id.tv_dialog_cancel);
		assertEquals(today, text(app, R.id.tv_empty_room_time));

		app.click(R.id.ll_empty_room_class_index);
		Dialog periods = App.dialog("空闲课节");
		// From 第1节, two steps down reach 第3节; the end wheel one step reaches 第2节, which is before
		// the start.
		turn(app, periods.findViewById(R.id.wheel_class_index_picker_start), 2); // 第3节
		turn(app, periods.findViewById(R.id.wheel_class_index_picker_end), 1); // 第2节
		app.click(periods, R.id.tv_dialog_confirm);
		assertEquals("结束的节数不能小于开始节数", App.toast());

		// Back two from 第3节 to 第1节, which `first` has starting at midnight, so it counts as begun.
		turn(app, periods.findViewById(R.id.wheel_class_index_picker_start), -2); // 第1节, begun today
		app.click(periods, R.id.tv_dialog_confirm);
		assertEquals("不能选择之前的课节", App.toast());
		assertTrue(periods.isShowing());
		app.click(periods, R.id.tv_dialog_cancel);

		// Both dialogs were cancelled, so no periods were chosen for the query.
		app.click(R.id.btn_empty_classroon_query);
		assertEquals("请选择空闲课节", App.toast());
		assertTrue(app.current() instanceof EmptyClassroomActivity);
	}

	// ---------------------------------------------------------------------------------------

	private static App emptyClassroomScreen() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		app.click(R.id.iv_home_header_classroom);
		app.waitFor(EmptyClassroomActivity.class);
		return app;
	}

	/** Turns the date dialog's year, month and day wheels to the date. */
	private static void pickDate(App app, Dialog dialog, LocalDate date) throws Exception {
		ViewGroup wheels = (ViewGroup) dialog.findViewById(R.id.wheel_date);
		// Order must match the wheels' child order inside `wheel_date`: year, month, day.
		int[] values = {date.getYear(), date.getMonthValue(), date.getDayOfMonth()};
		for (int i = 0; i < values.length; i++) {
			WheelPicker wheel = (WheelPicker) wheels.getChildAt(i);
			// `indexOf` receives the `int` boxed as an `Integer`, so it finds the value only if
			// the wheel's data holds `Integer`s.
			int position = wheel.getData().indexOf(values[i]);
			assertTrue(values[i] + " is on the wheel", position >= 0);
			// Relative turn, for example from position 3 to position 5 is +2.
			turn(app, wheel, position - wheel.getCurrentItemPosition());
		}
	}

	/** Turns a wheel by steps items (down the list when positive), as a finger does: item by item. */
	private static void turn(App app, Object view, int steps) throws Exception {
		WheelPicker wheel = (WheelPicker) view;
		assertNotNull(wheel);
		// Fixed before turning, since `getCurrentItemPosition()` changes after each tap.
		int target = wheel.getCurrentItemPosition() + steps;
		// For example, a height of 300 with 5 visible items gives 60 per item; zero means the
		// wheel is not yet measured.
		float itemHeight = wheel.getHeight() / (float) wheel.getVisibleItemCount();
		assertTrue("the wheel is laid out", itemHeight > 0);
		for (int taps = 0; wheel.getCurrentItemPosition() != target; taps++) {
			// Limits the loop so a wheel that will not move fails after 40 taps instead of
			// hanging.
			assertTrue("the wheel does not turn to " + target, taps < 40);
			int step = Integer.signum(target - wheel.getCurrentItemPosition());
			long time = SystemClock.uptimeMillis();
			// From the example above, a step of +1 taps y = 150 + 60 = 210, the item just below
			// the centre.
			float y = wheel.getHeight() / 2f + step * itemHeight; // the item next to the middle
			MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0);
			// Up follows down 100 ms later at the same point, a tap with no drag.
			MotionEvent up = MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0);
			wheel.dispatchTouchEvent(down);
			wheel.dispatchTouchEvent(up);
			// Events obtained from the pool are given back once dispatched.
			down.recycle();
			up.recycle();
			// Several looper steps let the wheel's scroll to the tapped item finish before its
			// position is read again.
			for (int i = 0; i < 10; i++) {
				app.step();
			}
		}
	}

	private static String text(App app, int id) {
		// `String.valueOf` turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
