/*
 * Lets a student pick the class periods for a leave request from a week-by-week timetable and
 * returns them to the caller. The week changes with the title arrows, by swiping, or from a
 * numbered week list in the other title mode. Each week gets its own LeaveTimeCourseFragment,
 * cached in weekFragments under the week number. Timetables are requested with the week number as
 * the request code, and handleSchedule uses that code to find the fragment to fill. On submit, the
 * classes in classArrays are grouped by date into Day objects, counted as periods and as leave
 * days, sorted, and returned in the result intent.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.WeekIndex;
import com.gartenix.business.packet.CurriculumScheduleListRequest;
import com.gartenix.business.packet.CurriculumScheduleListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BaseRecyclerAdapter;
import unnamed.WeekAdapter;
import unnamed.LeaveTimeCourseFragment;
import unnamed.DateUtils;
import unnamed.QueryAction;
import unnamed.DensityUtil;
import android.support.v4.app.FragmentTransaction;
import unnamed.AppConstants;

/**
 * 申请请假时间
 */

@ContentView(R.layout.activity_select_leave_apply_time)
public class SelectLeaveApplyTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Never reassigned in this class, so the arrow-and-swipe title bar is the one built and the
     * week-list branches do not run.
     */
    private boolean isCourseMode = true;

    @Resource(R.id.toolbar)
    protected Toolbar toolbar;

    @Resource(R.id.tv_titlt_right_class_name)
    private static final int TYPE_START = 1;
    private static final int TYPE_END = 2;
    private static final int TYPE_SINGLE = 3;

    @Resource(R.id.ll_toolbar)
    private LinearLayout toolbarContainer;
    @Resource(R.id.title_text)
    private TextView titleView;

    @Resource(R.id.recycler_week)
    private RecyclerView weekRecycler;
    private WeekAdapter weekAdapter;
    /**
     * currentWeek is today's week, selectedWeek the week shown, and previousWeek the week shown
     * before the last switch, used only to choose the slide direction.
     */
    private int currentWeek;
    private int selectedWeek;
    private int previousWeek;
    /**
     * Keys are week numbers, or -1 past the semester; a week's fragment is created once and reused
     * on later visits.
     */
    private SparseArray<LeaveTimeCourseFragment> weekFragments;
    private ImageView rightArrow, leftArrow; // 标题左右箭头
    private GestureDetector gestureDetector;
    private int swipeDistance = 200; // 移动多少像素距离，触发动作
    private int swipeVelocity = 100; // 移动多少加速度，触发动作
    @Resource(R.id.ll_week)
    private LinearLayout weekLayout;
    @Resource(R.id.title_back_current)
    private LinearLayout titleBackLayout;
    @Resource(R.id.title_text)
    private TextView titleText;
    /**
     * Stays 0 if settings were not loaded, and then updateTitle shows the holiday text for every
     * week above 0.
     */
    private int totalWeeks; // 返回总周数
    /**
     * Public static, so other classes can read them without a reference to this activity.
     */
    public static com.gartenix.business.model.Class startClass; //起始课
    public static com.gartenix.business.model.Class endClass;  // 结束课程

    /**
     * The selected classes; nothing in this class adds to it, and submitSelection reads it to
     * build the result.
     */
    public SparseArray<com.gartenix.business.model.Class> classArrays = new SparseArray<>();
    public List<com.gartenix.business.model.Class> totalClass = new ArrayList<>();// 选中的课程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initToolbar creates weekFragments and titleView, which initFragments and
        // updateTitle use, and the first request is for the week initFragments cached.
        initToolbar();
        initFragments();
        // 更新标题
        updateTitle();
        // 请求数据
        requestSchedule(selectedWeek);
    }

    /**
     * 初始化标题工具
     */
    private void initToolbar() {
        weekFragments = new SparseArray<>();
        // Course mode gets arrows and a swipe detector; the other mode builds the week list
        // instead.
        if (isCourseMode) {
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.layout_title_bar_course, null, false);
            leftArrow = (ImageView) toolbar.findViewById(R.id.left_arrow);
            rightArrow = (ImageView) toolbar.findViewById(R.id.right_arrow);
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
            gestureDetector = new GestureDetector(this, new SwipeGestureListener());
        } else {
            initWeekList();
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.layout_title_bar_history, null, false);
        }

        // Title bar height of 56 dp, converted to pixels for the device density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 56f));
        toolbar.setLayoutParams(params);
        toolbar.findViewById(R.id.left_icon).setVisibility(View.GONE);
        titleView = (TextView) toolbar.findViewById(R.id.title_text);
        titleView.setOnClickListener(this);
        toolbarContainer.addView(toolbar);

        // If no bundle is passed, the static start and end classes keep whatever values they
        // already held.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            startClass = (com.gartenix.business.model.Class) bundle.getSerializable("startClass");
            endClass = (com.gartenix.business.model.Class) bundle.getSerializable("endClass");
        }

        if (AppConstants.settingResponse != null) {
            totalWeeks = AppConstants.settingResponse.getSemesterWeekNumber();
        }
    }

    /**
     * 初始化带数字的周历的列表
     */
    private void initWeekList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        weekRecycler.setLayoutManager(manager);
        List<Integer> weekList = new ArrayList<>();
        // One entry per semester week, numbered from 1: for 20 weeks the list holds 1 to 20, and
        // list position p maps back to week p + 1.
        for (int i = 0; i < AppConstants.settingResponse.getSemesterWeekNumber(); i++) {
            weekList.add(i + 1);
        }
        weekAdapter = new WeekAdapter(this, weekList);
        weekRecycler.setAdapter(weekAdapter);
        weekAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedWeek = position + 1;
                updateTitle();
                // Back on the current week the list and the back-to-current link are hidden and
                // the title turns black; any other week keeps them shown with a green title.
                if (selectedWeek == currentWeek) {
                    weekLayout.setVisibility(View.GONE);
                    titleBackLayout.setVisibility(View.GONE);
                    titleText.setTextColor(getResources().getColor(R.color.black));
                } else {
                    titleBackLayout.setVisibility(View.VISIBLE);
                    titleText.setTextColor(getResources().getColor(R.color.green_main_text));
                    weekLayout.setVisibility(View.VISIBLE);
                }

                weekAdapter.notifyDataSetChanged();
                switchWeekFragment();

            }
        });

    }


    /**
     * 通过手势切换周
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the swipe detector before normal dispatch, so swipes are seen even
        // over child views that consume the touch.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        return false;
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down keeps the detector tracking the gesture, so onFling can be
         * reported.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // right to left swipe
            if (e1.getX() - e2.getX() > swipeDistance && Math.abs(velocityX) > swipeVelocity) {
                nextWeek();
            } else if (e2.getX() - e1.getX() > swipeDistance && Math.abs(velocityX) > swipeVelocity) {
                previousWeek();
            } else {
                return false;
            }
            return true;
        }

    }

    /**
     * 替换Fragment
     *
     * @param fragment
     * @param tag
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever the container held before adding this fragment.
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // When settings are loaded and the current week is past the semester's week count,
        // selectedWeek becomes -1 and the first fragment is cached under that key.
        selectedWeek = DateUtils.getCurrentWeek();
        currentWeek = selectedWeek;
        if (AppConstants.settingResponse != null && AppConstants.settingResponse.getSemesterWeekNumber() < currentWeek) {
            selectedWeek = -1;
        }
        previousWeek = selectedWeek;
        // Day offset 0 because this first fragment shows the current week; it is stored under
        // selectedWeek, which may be -1.
        LeaveTimeCourseFragment weekFragment = LeaveTimeCourseFragment.newInstance(0, 0);
        replaceFragment(weekFragment, "fragment" + selectedWeek);
        weekFragments.put(selectedWeek, weekFragment);
    }

    /**
     * 切换Fragment
     */
    private void switchWeekFragment() {
        // Offset of the selected week from today in days: selected 5 with current 3 gives 14,
        // selected 1 gives -14.
        int dayDistance = (selectedWeek - currentWeek) * 7;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LeaveTimeCourseFragment fragment = weekFragments.get(selectedWeek);
        // Only a newly created fragment triggers a request; a cached week is shown again without
        // reloading.
        if (fragment == null) {
            fragment = LeaveTimeCourseFragment.newInstance(0, dayDistance);
            weekFragments.put(selectedWeek, fragment);
            // 然后发送请求显示新的日期课程
            final int week = selectedWeek;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSchedule(week);
                }
            }, 500);
        }
        // Moving to an earlier week uses the right-slide animations; a later or equal week uses
        // the left-slide ones.
        if (previousWeek > selectedWeek) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        // Recorded after the switch so the next call compares against the week just shown.
        previousWeek = selectedWeek;
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        // weekAdapter is only created in the other mode, so it is touched only there.
        if (!isCourseMode) {
            weekAdapter.isItemClickEnabled(selectedWeek);
        }
        // With 20 semester weeks, week 21 shows the holiday text and weeks up to 20 show their
        // number.
        if (selectedWeek > totalWeeks) {
            titleView.setText("放假中");
        } else {
            titleView.setText("第" + selectedWeek + "周");
        }
    }


    /**
     * 下一周
     */
    private void nextWeek() {
        // No upper bound: past totalWeeks the title shows the holiday text, and new fragments are
        // still created and requested.
        selectedWeek += 1;
        updateTitle();
        switchWeekFragment();
    }

    /**
     * 上一周
     */
    private void previousWeek() {
        // Stops at week 1; the title is refreshed even when the week does not change.
        if(selectedWeek>1){
            selectedWeek -= 1;
            switchWeekFragment();
        }
        updateTitle();
    }

    /**
     * The arrows and title_text get this listener in initToolbar; the annotation wires the title
     * layout and the two buttons.
     */
    @OnClick(ids = {R.id.title_text_layout, R.id.btn_submit, R.id.btn_cancel})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
            case R.id.title_text_layout:
                // Tapping the title returns to the current week; on the current week it only
                // toggles the week list in the other mode.
                if (selectedWeek != currentWeek) {
                    selectedWeek = currentWeek;
                    if (!isCourseMode) {
                        weekLayout.setVisibility(View.GONE);
                        weekAdapter.notifyDataSetChanged();
                        titleText.setTextColor(Color.BLACK);
                        titleBackLayout.setVisibility(View.GONE);
                    }
                    updateTitle();
                    switchWeekFragment();
                } else {
                    if (!isCourseMode) {
                        if (weekLayout.getVisibility() == View.VISIBLE) {
                            weekLayout.setVisibility(View.GONE);
                        } else {
                            weekLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            case R.id.left_arrow:
                previousWeek();
                break;
            case R.id.right_arrow:
                nextWeek();
                break;
            case R.id.btn_submit:
                submitSelection();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }

    }

    /**
     * 请求课表
     *
     * @param requestCode 要请求的周，回来的课表填进这一周的Fragment
     */
    private void requestSchedule(int requestCode) {
        CurriculumScheduleListRequest request = new CurriculumScheduleListRequest();
        request.getQuery().setAction(QueryAction.ONE);
        // The school id is added only when both the user and the school are known.
        request.getQuery().setWeek(requestCode);
        if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null) {
            request.getQuery().setSchoolId(AppConstants.currentUser.getSchool().getId());
        }
        // The week doubles as the request code, which is how onSuccess and onCache find the
        // fragment to fill.
        MApplication.apiRequest.send(request, this, requestCode);
    }

    /**
     * 请求课表结果
     *
     * @param response
     * @param requestCode
     */
    public void onSuccess(CurriculumScheduleListResponse response, int requestCode) {
        handleSchedule(response, requestCode);
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
    }


    /**
     * Cached and network results go through the same handling, so the week's fragment can be filled
     * twice.
     */
    public void onCache(CurriculumScheduleListResponse response, int requestCode) {
        handleSchedule(response, requestCode);
    }

    /**
     * 处理课表结果
     *
     * @param response
     * @param requestCode
     */
    private void handleSchedule(CurriculumScheduleListResponse response, int requestCode) {
        // A non-zero status is ignored and the fragment keeps its previous contents.
        if (response.getQuery().getStatus() == 0) {
            List<WeekIndex> weeks = response.getQuery().getWeekIndexs();
            if (weeks == null) {
                weeks = new ArrayList<>();
            }
            WeekIndex weekIndex = null;
            if (weeks.size() > 0) {
                weekIndex = weeks.get(0);
            }
            // A null or empty list becomes an empty WeekIndex, so the fragment is still refreshed.
            if (weekIndex == null) {
                weekIndex = new WeekIndex();
            }

            // The week asked for, which may no longer be the one shown
            LeaveTimeCourseFragment fragment = weekFragments.get(requestCode);
            if (isCourseMode) {
                fragment.updateData(weekIndex,requestCode);
            } else {
                // In the other mode the fragment is also told the week's day offset, computed as
                // in switchWeekFragment.
                int dayDistance = (requestCode - currentWeek) * 7;
                fragment.changeWeek(weekIndex, dayDistance,requestCode);
            }

        }
    }


    public void submitSelection() {
        // No selection still returns RESULT_OK, with an empty list and zero totals.
        if (classArrays.size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("days", new ArrayList());
            intent.putExtra("total",0);
            intent.putExtra("totalDay", 0);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        ArrayList<Day> dayArrayList = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < classArrays.size(); i++) {
            com.gartenix.business.model.Class aClass = classArrays.valueAt(i);
            boolean isSameDay = false;
            // Linear search over the days built so far; dates are parsed and compared as instants,
            // so the same date written in different string forms still matches, and a match stops
            // the search.
            for (Day day : dayArrayList) {
                Date dayTime1 = DateUtils.parseDate(aClass.getDayTime(), "yyyy-MM-dd");
                Date dayTime2 = DateUtils.parseDate(day.getDayTime(), "yyyy-MM-dd");
                if (dayTime1.getTime() != dayTime2.getTime()) {
                    continue;
                }
                isSameDay = true;
                List<ClassIndex> indexs = day.getClassIndexs();
                // A class spans classNum consecutive periods starting at classIndex, each with its
                // own id: classIndex 3 with classNum 2 adds indexes 3 and 4 with ids at positions
                // 0 and 1. getIds() must hold at least classNum entries, and total counts every
                // period added.
                for (int j = 0; j < aClass.getClassNum(); j++) {
                    ClassIndex index = new ClassIndex();
                    index.setIndex(aClass.getClassIndex() + j);
                    index.setId(aClass.getIds().get(j));
                    index.setSubjectId(aClass.getSubjectId());
                    indexs.add(index);
                    total++;
                }
                day.setClassIndexs(indexs);
                break;
            }

            if (!isSameDay) {
                Day day = new Day();
                day.setTodayClassNum(aClass.getTodayClassNum());
                // A 10-character value is taken as already yyyy-MM-dd; longer values are parsed
                // and reformatted to the date alone.
                if (aClass.getDayTime().length() == 10) {
                    day.setDayTime(aClass.getDayTime());
                } else {
                    Date date = DateUtils.parseDate(aClass.getDayTime(), "yyyy-MM-dd");
                    day.setDayTime(DateUtils.formatDate(date, "yyyy-MM-dd"));
                }

                List<ClassIndex> indexs = new ArrayList<>();
                for (int j = 0; j < aClass.getClassNum(); j++) {
                    ClassIndex index = new ClassIndex();
                    index.setIndex(aClass.getClassIndex() + j);
                    index.setId(aClass.getIds().get(j));
                    index.setSubjectId(aClass.getSubjectId());
                    indexs.add(index);
                    total++;
                }
                day.setClassIndexs(indexs);
                dayArrayList.add(day);
            }

        }

        // Each date counts 0, 0.5 or 1 leave day, depending on how many periods the day has and
        // how many of them were selected.
        float totalDay = 0f;
        for (Day day : dayArrayList) {
            int classNum = day.getTodayClassNum();
            int selectedClassNum = day.getClassIndexs().size();
            // Without settings no day is counted, so totalDay stays 0.
            if (AppConstants.settingResponse == null) continue;
            // A day with at most one period counts as a full day if anything on it is selected.
            if (classNum <= 1) {
                if (selectedClassNum > 0) {
                    totalDay += 1;
                }
                continue;
            }

            // Two periods: one selected counts 0.5 and both count 1.
            if (classNum == 2) {
                if (selectedClassNum == 1) {
                    totalDay += 0.5;
                } else if (selectedClassNum > 1) {
                    totalDay += 1;
                }
                continue;
            }
            // Days of 3 to 7 periods, and 8 or more, use thresholds from settings: a 6-period day
            // with half6 of 4 counts 0.5 for 1 to 3 selected and 1 for 4 or more.
            if (classNum == 3) {
                if (selectedClassNum >= AppConstants.settingResponse.getHalf3()) {
                    totalDay += 1;
                } else if (selectedClassNum > 0) {
                    totalDay += 0.5;
                }
                continue;
            }

            if (classNum == 4) {
                if (selectedClassNum >= AppConstants.settingResponse.getHalf4()) {
                    totalDay += 1;
                } else if (selectedClassNum > 0) {
                    totalDay += 0.5;
                }
                continue;
            }

            if (classNum == 5) {
                if (selectedClassNum >= AppConstants.settingResponse.getHalf5()) {
                    totalDay += 1;
                } else if (selectedClassNum > 0) {
                    totalDay += 0.5;
                }
                continue;
            }

            if (classNum == 6) {
                if (selectedClassNum >= AppConstants.settingResponse.getHalf6()) {
                    totalDay += 1;
                } else if (selectedClassNum > 0) {
                    totalDay += 0.5;
                }
                continue;
            }

            if (classNum == 7) {
                if (selectedClassNum >= AppConstants.settingResponse.getHalf7()) {
                    totalDay += 1;
                } else if (selectedClassNum > 0) {
                    totalDay += 0.5;
                }
                continue;
            }

            if (classNum >= 8) {

                if (selectedClassNum >= AppConstants.settingResponse.getHalf8()) {
                    totalDay += 1;
                } else if (selectedClassNum > 0) {
                    totalDay += 0.5;
                }
                continue;
            }
        }

        // Periods are sorted within each day and days by date before being returned.
        ArrayList<Day> days = getSortedDay(dayArrayList);
        Intent intent = new Intent();
        intent.putExtra("days", days);
        intent.putExtra("total",total);
        intent.putExtra("totalDay", totalDay);
        setResult(RESULT_OK, intent);
        finish();

    }

    //排序在组，排序组
    public static ArrayList<Day> getSortedDay(ArrayList<Day> days) {
        // Sorts in place and returns the same list: each day's periods ascending by index, then
        // the days by date.
        for (Day day : days) {
            Collections.sort(day.getClassIndexs(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareClassIndexes((ClassIndex) o1, (ClassIndex) o2);
                }

                public int compareClassIndexes(ClassIndex o1, ClassIndex o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });
        }

        Collections.sort(days, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareDays((Day) o1, (Day) o2);
            }

            public int compareDays(Day o1, Day o2) {
                String time1 = o1.getDayTime();
                String time2 = o2.getDayTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault());

                // A date that fails to parse makes the pair compare equal, leaving their relative
                // order to the sort.
                int compare = 0;
                try {
                    Date date1 = formatter.parse(time1);
                    Date date2 = formatter.parse(time2);
                    compare = date1.compareTo(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return compare;
            }
        });
        return days;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static start class when this screen is destroyed.
        startClass = null;
    }
}
