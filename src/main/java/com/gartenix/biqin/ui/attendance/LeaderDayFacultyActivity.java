package com.gartenix.biqin.ui.attendance;

/**
 * 院系考勤 of today (day row 0 of DayAttendanceFragment): every faculty's attendance; a faculty
 * opens LeaderDayFacultyIndexActivity.
 */
public class LeaderDayFacultyActivity extends LeaderWeekActivity {

    @Override
    protected int getRow() {
        return 0;
    }

    @Override
    protected int getViewType() {
        return 1;
    }
}
