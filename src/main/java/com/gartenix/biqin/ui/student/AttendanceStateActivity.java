/*
 * Shows one user's attendance records for one course in four swipeable tabs: absenteeism, late
 * arrival, early leave and leave. The intent bundle must carry the course under "CURRICULUMS" and
 * the user id under "userId". Each tab is a CutSchoolListFragment built from a type code, the
 * course id and that user id.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.CutSchoolListFragment;
import unnamed.TabPagerAdapter;

/**
 * 考勤状态：旷课、迟到、早退、请假
 */
@ContentView(R.layout.activity_attendance_state)
public class AttendanceStateActivity extends BaseActivity{

    @Resource(R.id.sliding_tabs)
    public TabLayout mTabLayout;
    @Resource(R.id.viewpager)
    public ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One course's records of one user (UserAttendanceDetailsActivity passes both).
        Curriculum curriculum = (Curriculum) getIntentBundle().getSerializable("CURRICULUMS");
        // If "userId" is missing, Bundle.getLong returns 0.
        long userId = getIntentBundle().getLong("userId");
        //标题
        setTitle(curriculum.getSubjectName());
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),this);
        // Type codes 1 to 4 follow the tab order: 1 absenteeism, 2 late, 3 early leave, 4 leave.
        CutSchoolListFragment absenteeismFragment = CutSchoolListFragment.newInstance(1, curriculum.getId(), userId);

        pagerAdapter.addFragment(absenteeismFragment, "旷课");
        CutSchoolListFragment comeLateFragment = CutSchoolListFragment.newInstance(2, curriculum.getId(), userId);
        pagerAdapter.addFragment(comeLateFragment, "迟到");

        CutSchoolListFragment leaveEarlyFragment = CutSchoolListFragment.newInstance(3, curriculum.getId(), userId);
        pagerAdapter.addFragment(leaveEarlyFragment, "早退");

        CutSchoolListFragment leaveFragment = CutSchoolListFragment.newInstance(4, curriculum.getId(), userId);
        pagerAdapter.addFragment(leaveFragment, "请假");

        mViewPager.setAdapter(pagerAdapter);
        //为TabLayout设置ViewPager
        mTabLayout.setupWithViewPager(mViewPager);
        // Fixed mode gives the four tabs equal width with no horizontal scrolling.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

}
