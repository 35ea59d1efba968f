package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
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
        //标题
        setTitle("市场宏观与计算机应用");
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),this);
        CutSchoolListFragment absenteeismFragment = new CutSchoolListFragment();

        pagerAdapter.addFragment(absenteeismFragment, "旷课");
        CutSchoolListFragment comeLateFragment = new CutSchoolListFragment();
        pagerAdapter.addFragment(comeLateFragment, "迟到");

        CutSchoolListFragment leaveEarlyFragment = new CutSchoolListFragment();
        pagerAdapter.addFragment(leaveEarlyFragment, "早退");

        CutSchoolListFragment leaveFragment = new CutSchoolListFragment();
        pagerAdapter.addFragment(leaveFragment, "请假");

        mViewPager.setAdapter(pagerAdapter);
        //为TabLayout设置ViewPager
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

}
