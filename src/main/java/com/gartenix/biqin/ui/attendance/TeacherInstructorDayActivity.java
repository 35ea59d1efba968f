/*
 * Builds one tab per calendar day, from the school start date in the app settings up to today.
 * Each tab holds a section attendance fragment for that date and for the schedule id from the
 * launch bundle. Instructors, matched by user type group C, get AttendanceSectionListFragment
 * pages, and all other users get SectionAttendanceListFragment pages. Each tab gets a custom view
 * with the weekday and a short date, and the pager opens on the last tab, today.
 */
package com.gartenix.biqin.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AttendanceSectionListFragment;
import unnamed.DateUtils;
import unnamed.SectionAttendanceListFragment;
import unnamed.TabPagerAdapter;
import unnamed.WeekFormatter;

/**
 * 按日查看考勤,从开学日期到今天每天一个Tab
 */
@ContentView(R.layout.activity_teacher_day)
public class TeacherInstructorDayActivity extends BaseActivity {

    // ======================= 自定义的View ========================
    @Resource(R.id.toolbar)
    public Toolbar toolbar;

    @Resource(R.id.tablayout)
    public TabLayout mTabLayout;

    @Resource(R.id.viewpager)
    public ViewPager mViewPager;

    private TabPagerAdapter pagerAdapter;
    /**
     * Schedule read from the bundle's "id" and handed to every day's fragment.
     */
    private long scheduleId;
    private List<Fragment> fragments;
    /**
     * Dates as yyyy-MM-dd strings, oldest first; the tab label and weekday for index i both come
     * from entry i.
     */
    private List<String> dates;
    private int userType;

    public int orderType = 2;// 排序方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleId = getIntentBundle().getLong("id");
        String title = getIntentBundle().getString("name");
        setToolBar(toolbar);
        userType = AppConstants.currentUser.getType();
        setTitle(title);
        fragments = new ArrayList<>();
        dates = new ArrayList<>();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        Calendar calendarStart = DateUtils.toCalendar(AppConstants.settingResponse.getSchoolStartTime());
        Calendar calendarNow = Calendar.getInstance();
        int day = calendarNow.get(Calendar.DAY_OF_YEAR);//获取当前的天数（x年的第多少天）
        int year = calendarNow.get(Calendar.YEAR);
        // Compares the year first, then the day of year, so the range crosses year ends and
        // includes today. A start of 2014-12-30 with today 2015-01-02 yields four dates, while a
        // start after today yields none.
        while (calendarStart.get(Calendar.YEAR) < year
                || (calendarStart.get(Calendar.YEAR) == year && calendarStart.get(Calendar.DAY_OF_YEAR) <= day)) {
            String dateStr = DateUtils.format(calendarStart, "yyyy-MM-dd");//index形式为2015-01-01
            dates.add(dateStr);
            // Calendar.add rolls over the month and year, so 12-31 is followed by the next year's
            // 01-01.
            calendarStart.add(Calendar.DATE, 1);//加一天,在开始日期calendarStart上加1
        }
        for (int i = 0; i < dates.size(); i++) {
            String date = dates.get(i);
            if (WeekFormatter.matchesGroupC(userType)) {//教官
                AttendanceSectionListFragment fragment = AttendanceSectionListFragment.newInstance(date, scheduleId);
                fragments.add(fragment);
                pagerAdapter.addFragment(fragment, formatTabDate(i));
            } else {
                SectionAttendanceListFragment fragment = SectionAttendanceListFragment.newInstance(date, scheduleId);
                fragments.add(fragment);
                pagerAdapter.addFragment(fragment, formatTabDate(i));
            }
        }
        mViewPager.setAdapter(pagerAdapter);
        //设置TabLayout和ViewPager联动
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);//<!-- 设置Tab可滚动 -->
        for (int i = 0, size = mTabLayout.getTabCount(); i < size; i++) {
            mTabLayout.getTabAt(i).setCustomView(createTabView(i));
        }
        // The last index is today, so the pager opens on the newest day.
        mViewPager.setCurrentItem(dates.size() - 1);
    }

    private String formatTabDate(int index) {
        // January 1 shows the year to mark the change, such as "2015年" for 2015-01-01. Other days
        // drop the year, so 2015-03-08 shows 03-08.
        return dates.get(index).endsWith("01-01") ? dates.get(index).substring(0, 4) + "年" : dates.get(index).substring(5);
    }

    private View createTabView(int index) {
        View v = getLayoutInflater().inflate(R.layout.tab_custom_teacher_day, null, false);
        TextView tvWeek = (TextView) v.findViewById(R.id.tv_tab_week);
        TextView tvDate = (TextView) v.findViewById(R.id.tv_tab_date);
        tvWeek.setText(DateUtils.getWeekText(dates.get(index)));
        tvDate.setText(formatTabDate(index));
        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result is passed up and this screen closes; other results keep it open.
        if (RESULT_OK == resultCode) {
            setResult(resultCode);
            finish();
        }
    }
}
