/*
 * Shows a leader's attendance overview as four tabs in a ViewPager, each a fragment created with
 * the same list type. The type from "INTENT_BUNDLE" sets the title and, outside real-time mode, a
 * header showing yesterday as the cutoff. The shared sort icon acts on whichever tab is showing: a
 * click flips that fragment's order, while a page change only updates the icon to the new tab's
 * current order. Both search controls open HistoryAttendanceSearchActivity with the same type.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ClassAttendanceListFragment;
import unnamed.DateUtils;
import unnamed.FacultyListFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.TeacherAttendanceListFragment;
import unnamed.TeacherListFragment;

/**
 * 实时考勤
 *
 */
@ContentView(R.layout.activity_realtime_list_leader)
public class RealtimeListLeaderActivity extends BaseActivity {

    /**
     * 实时考勤
     */
    public static final int TYPE_REALTIME = 2;
    /**
     * 历史考勤
     */
    public static final int TYPE_HISTORY = 1;
    /**
     * 列表类型
     */
    public static final String KEY_TYPE = "type";

    @Resource(R.id.title_time)
    private TextView tvTitleTime;

    @Resource(R.id.right_sort)
    private ImageView sortIcon;

    @Resource(R.id.tablayout)
    private TabLayout tabLayout;

    @Resource(R.id.viewpager)
    private ViewPager viewPager;

    // 标题
    @Resource(stringArrayId = R.array.realtime_title)
    private List<String> titles;

    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * Stays 0 when no bundle is passed; only TYPE_REALTIME hides the date header.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE);
        }

        if (type == TYPE_REALTIME) {
            tvTitleTime.setVisibility(View.GONE);
            setTitle("实时考勤");
        } else {
            setTitle("历史考勤");
            tvTitleTime.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();// 获取当前日期
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String date = DateUtils.format(calendar, "yyyy年MM月dd日");
            tvTitleTime.setText("截至：" + date);
        }

        setupViewPager();

    }

    /**
     * The two search ids share one branch, and the type is passed on so the search screen uses the
     * same mode.
     */
    @OnClick(ids = {R.id.tv_seach, R.id.right_sort, R.id.btn_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_sort:
                sortCurrentTab(true);
                break;
            case R.id.tv_seach:
            case R.id.btn_search:
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TYPE, type);
                switchToActivity(HistoryAttendanceSearchActivity.class, bundle);
                break;
        }

    }

    /**
     * 排序当前页数据
     */
    private void sortCurrentTab(boolean isChangeOrderType) {
        // Tab position indexes fragments directly, which relies on setupViewPager adding them in
        // tab order. With true, the icon is set for the flipped order (1 becomes 2, anything else
        // becomes 1) before the fragment's changeSort. For example, order 1 gives
        // updateSortIcon(2) and the ascending icon. With false, the icon only mirrors the stored
        // order. Positions above 3 do nothing.
        switch (viewPager.getCurrentItem()) {
            case 0:
                FacultyListFragment facultyListFragment = (FacultyListFragment) fragments.get(0);
                int orderType = facultyListFragment.getOrderType();
                if (isChangeOrderType) {
                    updateSortIcon(orderType == 1 ? 2 : 1);
                    facultyListFragment.changeSort();
                } else {
                    updateSortIcon(orderType);
                }
                break;
            case 1:
                ClassAttendanceListFragment classAttendanceListFragment = (ClassAttendanceListFragment) fragments.get(1);
                int orderType1 = classAttendanceListFragment.getOrderType();
                if (isChangeOrderType) {
                    updateSortIcon(orderType1 == 1 ? 2 : 1);
                    classAttendanceListFragment.changeSort();
                } else {
                    updateSortIcon(orderType1);
                }
                break;
            case 2:
                TeacherAttendanceListFragment teacherAttendanceListFragment = (TeacherAttendanceListFragment) fragments.get(2);
                int orderType2 = teacherAttendanceListFragment.getOrderType();
                if (isChangeOrderType) {
                    updateSortIcon(orderType2 == 1 ? 2 : 1);
                    teacherAttendanceListFragment.changeSort();
                } else {
                    updateSortIcon(orderType2);
                }
                break;
            case 3:
                TeacherListFragment teacherListFragment = (TeacherListFragment) fragments.get(3);
                int orderType3 = teacherListFragment.getOrderType();
                if (isChangeOrderType) {
                    updateSortIcon(orderType3 == 1 ? 2 : 1);
                    teacherListFragment.changeSort();
                } else {
                    updateSortIcon(orderType3);
                }
                break;
        }
    }

    private void updateSortIcon(int orderType) {
        // Order 1 shows the descending icon; any other value shows the ascending icon.
        if (orderType == 1) {
            sortIcon.setImageResource(R.drawable.common_btn_descending);
        } else {
            sortIcon.setImageResource(R.drawable.common_btn_ascending);
        }


    }

    private void setupViewPager() {
        // Every tab gets the same type, so all four lists share real-time or history mode.
        Fragment fragment0 = FacultyListFragment.newInstance(type);
        Fragment fragment1 = ClassAttendanceListFragment.newInstance(type);
        Fragment fragment2 = TeacherAttendanceListFragment.newInstance(type);
        Fragment fragment3 = TeacherListFragment.newInstance(type);


        // 生成ViewPager的适配器
        fragments = new ArrayList<>();
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        // 设置TabLayout的模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // titles must hold at least four entries, since indexes 0 to 3 are read here and the
        // adapter also counts pages by titles.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        // Linking the pager lets swipes and tab taps move together.
        tabLayout.setupWithViewPager(viewPager);  //这句就是关联tabLayout和viewpager

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Passing false only refreshes the icon, so switching tabs never changes a
                // fragment's order.
                sortCurrentTab(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

    }

    /**
     * FragmentPagerAdapter适配器
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter keeps the activity's fragment and title lists; page count comes from titles,
         * so titles must not outnumber fragments.
         */
        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title index within the list's range.
            return titles.get(position % titles.size());
        }
    }


}
