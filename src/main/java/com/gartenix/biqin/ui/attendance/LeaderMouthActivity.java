package com.gartenix.biqin.ui.attendance;

/**
 * 月考勤: LeaderWeekActivity for the current month; DayAttendanceFragment's month rows open it
 * with the row as "type".
 */
public class LeaderMouthActivity extends LeaderWeekActivity {

    @Override
    protected int getViewType() {
        return 3;
    }
}
