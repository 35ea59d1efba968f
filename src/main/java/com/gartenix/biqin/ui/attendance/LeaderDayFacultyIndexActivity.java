package com.gartenix.biqin.ui.attendance;

import android.os.Bundle;

import unnamed.DateUtils;

/**
 * One faculty's classes on one day (from DayDepartmentFragment: "id", "name", "time"
 * "yyyy-MM-dd"). It is LeaderWeekOrMonthFacultyClassListActivity in the day view (type 1); a class
 * opens its students for that day.
 */
public class LeaderDayFacultyIndexActivity extends LeaderWeekOrMonthFacultyClassListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();
        bundle.putInt("type", 1);
        super.onCreate(savedInstanceState);
        // The week/month line does not fit a day: show the date and its weekday instead.
        String time = bundle.getString("time");
        subtitleText.setText(time + " " + DateUtils.getWeekday(time));
    }
}
