package com.gartenix.biqin.ui.attendance;

/**
 * 班级考勤 of today (day row 1 of DayAttendanceFragment): every class's attendance; a class opens
 * its students (ClassStudentAttendanceActivity).
 */
public class LeaderDayClassIndexActivity extends LeaderWeekActivity {

    @Override
    protected int getRow() {
        return 1;
    }

    @Override
    protected int getViewType() {
        return 1;
    }
}
