/*
 * Hosts three attendance pages (day, week and month) in a ViewPager, with tab views that track the
 * shown page. It also has an entry that opens a class list screen picked by the current user's
 * type. setupViews binds the tab views, reads the starting page from the intent bundle and creates
 * one DayAttendanceFragment per page with arguments 1 to 3. It then selects the starting page.
 * Both tab clicks and swipes call selectTab, which moves the pager and shifts the selected state
 * from the old tab view to the new one.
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
import unnamed.DayAttendanceFragment;
import unnamed.TabPagerAdapter;
import unnamed.WeekFormatter;

/**
 * 历史考勤页面
 */
@ContentView(R.layout.activity_history_attendance)
public class LeaderAttendanceActivity extends BaseActivity {
	@Resource(R.id.toolbar)
	public Toolbar toolbar;
    @Resource(R.id.viewpager)
    public ViewPager mViewPager;
    @Resource(R.array.title_attendance)
    public String[] title_attendance;

	/**
	 * Indexes line up with the pager pages: 0 day, 1 week, 2 month.
	 */
	private int[] tabIds = { R.id.rl_attendance_day,
			R.id.rl_attendance_week, R.id.rl_attendance_mouth };
	private View[] tabViews;
	// 从Intent获取的初始页面序号
	private int selectedPosition;
	// 当前选中的导航序号
	private int currentTab;
    private TabPagerAdapter tabAdapter;

	/**
	 * rl_attendance_all opens another screen instead of a tab. Group A users get the leader list,
	 * otherwise group C the instructor list, otherwise group B the teacher curriculum query, with
	 * the user and a FROM_QUERY marker added; other types stay on this screen.
	 */
	@OnClick(ids = { R.id.rl_attendance_day, R.id.rl_attendance_week,
			R.id.rl_attendance_mouth, R.id.rl_attendance_all })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_attendance_day: // 日导航
			selectTab(0);
			break;
		case R.id.rl_attendance_week: // 周导航
			selectTab(1);
			break;
		case R.id.rl_attendance_mouth: // 月导航
			selectTab(2);
			break;
		case R.id.rl_attendance_all: // 所有班级
            int type = AppConstants.currentUser.getType();
            Bundle bundle = new Bundle();
            // All three targets receive type 1.
            bundle.putInt("type", 1);
            if (WeekFormatter.matchesGroupA(type)) {
                switchToActivity(RealtimeListLeaderActivity.class, bundle);
            } else if (WeekFormatter.matchesGroupC(type)) {
                switchToActivity(RealtimeListInstructorActivity.class, bundle);
            } else if (WeekFormatter.matchesGroupB(type)) {
                bundle.putSerializable("user", AppConstants.currentUser);
                bundle.putSerializable("from", TeacherQueryCurriculumListActivity.FROM_QUERY);
                switchToActivity(TeacherQueryCurriculumListActivity.class, bundle);
            }
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		setToolBar(toolbar);
        setTitle("历史考勤");
        tabViews = new View[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = findViewById(tabIds[i]);
        }

        // A missing bundle leaves selectedPosition at 0, so the day page is shown first.
        Bundle bundle = this.getIntent().getBundleExtra(
                "INTENT_BUNDLE");
        if (null != bundle) {
            this.selectedPosition = bundle.getInt("position");
        }
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                this);
        // The fragment for page i is built with i + 1, giving 1, 2 and 3 for day, week and month,
        // titled from title_attendance in that order.
        for (int i = 0; i < 3; i++) {
            tabAdapter.addFragment(
                    DayAttendanceFragment.newInstance(i + 1),
                    title_attendance[i]);
        }

        mViewPager.setAdapter(tabAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe selects the matching tab through the same path as a click.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 选择路由过来所跳转页面
        selectTab(selectedPosition);
	}

    /**
     * Unselects the tab stored in currentTab, selects p, then stores p, so one tab stays
     * highlighted; currentTab starts at 0. E.g. from day to week: tab 0 cleared, tab 1 set,
     * currentTab becomes 1.
     */
    private void selectTab(int p) {
        // 改变Fragment
        mViewPager.setCurrentItem(p);
        tabViews[currentTab].setSelected(false);
        tabViews[p].setSelected(true);
        currentTab = p;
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
