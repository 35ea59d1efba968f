/*
 * Shows one student's attendance records for a single course, month by month, split into two tabs
 * backed by AttendanceDetailFragment. onCreate builds both fragments from the bundle's course id,
 * user id and origin, starting at the current month. onClick_Event steps the shared year and month
 * backward or forward, retitles the screen and pushes the new month to both fragments. refresh
 * lets other code reload both tabs together.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.Calendar;

import unnamed.AttendanceDetailFragment;
import unnamed.TabPagerAdapter;

@ContentView(R.layout.activity_individual_attendance_detail)
public class IndividualAttendanceDetailActivity extends BaseActivity {

    @Resource(R.id.sliding_tabs)
    public TabLayout mTabLayout;
    @Resource(R.id.viewpager)
    public ViewPager mViewPager;

    private long curriculumId,userId;
    private int from;

    /**
     * Hold the month currently shown; month is 1-based here.
     */
    private int year, month;

    /**
     * Kept as fields because month changes and refresh must reach both tabs after onCreate.
     */
    private AttendanceDetailFragment abnormalFragment, normalFragment; // 异常、正常
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        // Without a bundle all three values stay 0 and are still passed to the fragments.
        if(bundle!=null){
            curriculumId = bundle.getLong("curriculumId");
            userId = bundle.getLong("userId");
            from = bundle.getInt("from");
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get( calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January.
        month = calendar.get( calendar.MONTH) +1;
        setTitle(year + "年" + month + "月");

        // The first argument selects the record kind: 2 for the abnormal tab, 1 for the normal
        // tab, matching the tab order below.
        abnormalFragment = AttendanceDetailFragment.newInstance(2,curriculumId,userId,from);
        normalFragment = AttendanceDetailFragment.newInstance(1,curriculumId,userId,from);
        adapter.addFragment(abnormalFragment, "异常");
        adapter.addFragment(normalFragment, "正常");
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    
    public void refresh() {
        abnormalFragment.refresh();
        normalFragment.refresh();
    }

    @Override
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.iv_left://上一月
                month--;
                // Stepping back from month 1 wraps to month 12 of the previous year.
                if (month < 1) {
                    month = 12;
                    year--;
                }
                // The month is not zero-padded, so month 3 yields a string ending in "-3".
                String time = year + "-" + month;
                setTitle(year + "年" + month + "月");
                abnormalFragment.updateTime(time);
                normalFragment.updateTime(time);
                break;
            case R.id.iv_right://下一月
                month++;
                // Stepping past month 12 wraps to month 1 of the next year.
                if (month > 12) {
                    month = 1;
                    year++;
                }
                time = year + "-" + month;
                setTitle(year + "年" + month + "月");
                abnormalFragment.updateTime(time);
                normalFragment.updateTime(time);
                break;
        }
    }
}
