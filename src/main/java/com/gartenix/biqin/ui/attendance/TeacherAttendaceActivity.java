/*
 * Shows history attendance in three swipeable pages for day, week and month, each an
 * AttendanceDayFragment, with a row of tab views kept in step with the pager. Tab clicks and page
 * swipes both go through selectTab, which moves the pager and shifts the selected state from the
 * tab at currentPosition to the new one. A fourth button opens a realtime screen chosen by the
 * current user's type. An optional "position" in the launch bundle picks the first page, and a
 * RESULT_OK from an opened screen is passed up before this one closes.
 */
package com.gartenix.biqin.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListInstructorActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListLeaderActivity;
import com.gartenix.biqin.ui.teacher.TeacherQueryCurriculumListActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import unnamed.AppConstants;
import unnamed.AttendanceDayFragment;
import unnamed.TabPagerAdapter;
import unnamed.WeekFormatter;

/**
 * 历史考勤
 */
@ContentView(R.layout.activity_history_attendance)
public class TeacherAttendaceActivity extends BaseActivity {

    // ======================== 控件 =======================
    @Resource(R.id.toolbar)
    public Toolbar toolbar;
    /**
     * Tab titles; the first three entries label the pages, so the array needs at least three.
     */
    @Resource(R.array.title_attendance)
    public String[] title_attendance;

    // ======================= FRAGMENT 数据 =========================
    @Resource(R.id.rl_attendance_day)
    public View rl_attendance_day;
    @Resource(R.id.viewpager)
    public ViewPager mViewPager;

    private TabPagerAdapter pagerAdapter;


    // ======================= 私有变量 =========================
    private int initialPosition;
    /**
     * Tab views in page order: index 0 is day, 1 is week and 2 is month. The realtime button is
     * not among them, so it never takes the selected state.
     */
    private int[] tabIds = new int[]{R.id.rl_attendance_day, R.id.rl_attendance_week, R.id.rl_attendance_mouth};
    private View[] tabViews;
    /**
     * Index of the tab now marked selected. It starts at 0, so the first selectTab clears tab 0
     * before marking the chosen one.
     */
    private int currentPosition;

    // ======================= 点击事件 =========================
    @OnClick(ids = {R.id.rl_attendance_day, R.id.rl_attendance_week, R.id.rl_attendance_mouth, R.id.rl_attendance_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_attendance_day: {// 按日
                selectTab(0);
                break;
            }
            case R.id.rl_attendance_week: {// 按周
                selectTab(1);
                break;
            }
            case R.id.rl_attendance_mouth: {// 按月
                selectTab(2);
                break;
            }
            case R.id.rl_attendance_all: {//实时考勤
                // The user type is checked against group A, then C, then B. The first match wins,
                // and a type in none of them opens nothing.
                int type = AppConstants.currentUser.getType();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                if (WeekFormatter.matchesGroupA(type)) {//院领导
                    switchToActivity(RealtimeListLeaderActivity.class, bundle);
                } else if (WeekFormatter.matchesGroupC(type)) {//教官
                    switchToActivity(RealtimeListInstructorActivity.class, bundle);
                } else if (WeekFormatter.matchesGroupB(type)) {
                    // Only this branch passes the current user and the FROM_QUERY marker along
                    // with the type extra.
                    bundle.putSerializable("user", AppConstants.currentUser);
                    bundle.putSerializable("from", TeacherQueryCurriculumListActivity.FROM_QUERY);
                    switchToActivity(TeacherQueryCurriculumListActivity.class, bundle);
                }
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setToolBar(toolbar);
        setTitle("历史考勤");
        tabViews = new View[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = findViewById(tabIds[i]);
        }
        // Without the bundle or its "position" key, initialPosition stays 0 and the day page
        // opens. A given value must be 0 to 2 to index tabViews.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            initialPosition = bundle.getInt("position");
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        for (int i = 0; i < 3; i++) {//各自加载对应的fragment,add到adapter
            // Pages receive 1, 2 and 3 for day, week and month, one more than their page index.
            pagerAdapter.addFragment(AttendanceDayFragment.newInstance(i + 1), title_attendance[i]);
        }
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reuse selectTab so the tab row follows the pager.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after the adapter is set, so the pager has pages to move to.
        selectTab(initialPosition);
    }

    private void selectTab(int position) {
        mViewPager.setCurrentItem(position);
        tabViews[currentPosition].setSelected(false);
        tabViews[position].setSelected(true);
        currentPosition = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            setResult(resultCode);
            finish();
        }
    }

}
