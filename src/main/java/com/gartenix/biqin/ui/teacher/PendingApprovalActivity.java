/*
 * Shows one class's weekly timetable for review and, while the submission is pending, lets the
 * teacher approve it. onCreate reads classId and the submission status from the intent, builds a
 * week picker from the semester length, selects the current week, installs a timetable fragment
 * and requests that week's schedule. Schedule and approval requests are sent with this activity as
 * the callback target; the typed onSuccess and onCache methods route schedule answers to
 * handleScheduleResponse, which feeds the first week index into currentFragment and shows the
 * approve button only for status 3. Week clicks and title taps change selectedWeek and reload, and
 * a successful approval broadcasts a refresh, shows a toast and closes the screen after one
 * second.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.WeekIndex;
import com.gartenix.business.packet.CurriculumApprovalRequest;
import com.gartenix.business.packet.CurriculumApprovalResponse;
import com.gartenix.business.packet.CurriculumScheduleListRequest;
import com.gartenix.business.packet.CurriculumScheduleListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.CourseTableFragment;
import unnamed.DateUtils;
import unnamed.QueryAction;
import unnamed.ToastUtils;
import unnamed.WeekAdapter;

/**
 * 待审核的课表详情
 *
 */
@ContentView(R.layout.activity_pending_approval)
public class PendingApprovalActivity extends BaseActivity {

    /**
     * The fragment that every schedule answer is drawn into; switchWeekFragment replaces it when a
     * different week's fragment is shown.
     */
    private CourseTableFragment currentFragment;
    @Resource(R.id.btn_pass)
    private Button passButton;           // 审核通过
    @Resource(R.id.line)
    private View divider;                // 按钮分隔线
    /**
     * Starts with the intent value and is overwritten by isSubmit from each schedule answer; only
     * 3 shows the approve button and divider.
     */
    private int status;                     // 提交状态
    private long classId;                // 班级ID
    private static final int LOAD_TYPE_SCHEDULE = 1;   // 加载方式：课表
    private static final int APPROVE_REQUEST = 4;      // 请求码：审核通过
    @Resource(R.id.recycler_week)
    private RecyclerView weekRecycler;               // 周选择列表
    @Resource(R.id.ll_week)
    private LinearLayout weekLayout;                  // 周日期布局
    @Resource(R.id.title_back_current)
    private LinearLayout titleBackLayout;             // 标题返回当前布局
    private WeekAdapter weekAdapter;                  // 周适配器
    /**
     * Timetable fragments keyed by week number, so a revisited week reuses its fragment.
     */
    private SparseArray<CourseTableFragment> fragmentCache;  // 课表Fragment缓存
    @Resource(R.id.title_text)
    private TextView titleText;                           // 标题文本
    private int selectedWeek;                              // 当前选中周
    private int currentWeek = 1;                           // 当前周
    private boolean isEditable = true;                     // 是否可编辑
    private int lastWeek = 1;                              // 上一次选中周
    /**
     * Number of semester weeks from the loaded settings; it stays 0 when settings are missing,
     * which leaves the week picker empty and makes every week title read as holiday.
     */
    int weekCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        // classId is sent with every schedule and approval request.
        classId = bundle.getLong("classId");
        status = bundle.getInt("status");
        if (status == 3) {// 待审核，则显示审核按钮
            divider.setVisibility(View.VISIBLE);
            passButton.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            passButton.setVisibility(View.GONE);
        }
        // Created before any fragment switch, since switchWeekFragment reads and fills it.
        fragmentCache = new SparseArray<>();
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setText("返回"); // 将取消按钮改为“返回”
        findViewById(R.id.left_icon).setVisibility(View.GONE);// 隐藏左侧图标

        // initWeekList must run first: it sets weekCount and creates weekAdapter, which
        // resetToCurrentWeek then uses for the title and the enabled week.
        initWeekList();
        resetToCurrentWeek();
        CourseTableFragment fragment = CourseTableFragment.newInstance(classId, 0, 1, isEditable, true);
        // The first fragment is shown read-only and registered under a tag built from the week,
        // e.g. "fragment7" in week 7.
        fragment.setEdit(false);
        currentFragment = fragment;
        addWeekFragment(currentFragment, "fragment" + selectedWeek);

        // First request, for the current week; its answer fills the fragment just installed.
        loadSchedule(LOAD_TYPE_SCHEDULE);
    }

    /**
     * 初始化周选择列表
     */
    private void initWeekList() {
        LinearLayoutManager weekLayoutManager = new LinearLayoutManager(this);
        weekLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        weekRecycler.setLayoutManager(weekLayoutManager);

        if(AppConstants.settingResponse != null){
            weekCount = AppConstants.settingResponse.getSemesterWeekNumber();
        }
        List<Integer> weeks = new ArrayList<>();
        // Weeks are numbered from 1, e.g. 18 semester weeks give [1..18], so picker position p
        // means week p + 1.
        for (int i = 0; i < weekCount; i++) {
            weeks.add(i + 1);
        }
        weekAdapter = new WeekAdapter(this, weeks);
        weekRecycler.setAdapter(weekAdapter);

        weekAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedWeek = position + 1;  // 更新选中周
                updateWeekTitle();
                // Returning to the current week hides the week strip and the back-to-current link
                // and restores the black title; any other week shows both with a green title.
                if (selectedWeek == currentWeek) {
                    weekLayout.setVisibility(View.GONE);
                    titleBackLayout.setVisibility(View.GONE);
                    titleText.setTextColor(getResources().getColor(R.color.black));
                } else {
                    titleBackLayout.setVisibility(View.VISIBLE);// 显示返回当前按钮
                    titleText.setTextColor(getResources().getColor(R.color.green_main_text));
                    weekLayout.setVisibility(View.VISIBLE);
                }
                weekAdapter.isItemClickEnabled(selectedWeek);
                weekAdapter.notifyDataSetChanged();  // 刷新适配器
                // Reloads for the chosen week; the answer is drawn into currentFragment with that
                // week's day offset.
                loadSchedule(LOAD_TYPE_SCHEDULE);  // 加载该周课表
            }
        });
    }
    private void switchWeekFragment() {
        // Days between the selected and current week, e.g. week 5 seen from week 3 gives 14, week
        // 2 from week 3 gives -7.
        int offsetDays = (selectedWeek - currentWeek) * 7;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CourseTableFragment targetFragment = fragmentCache.get(selectedWeek);

        // A week seen for the first time gets a new cached fragment and its schedule is requested
        // 500 ms later; a cached fragment is refreshed from the week index it already holds.
        if (targetFragment == null) {
            targetFragment = CourseTableFragment.newInstance(classId, 0, offsetDays, isEditable, true);
            fragmentCache.put(selectedWeek, targetFragment);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSchedule(LOAD_TYPE_SCHEDULE);
                }
            }, 500);
        } else {
            targetFragment.updateData(targetFragment.getWeekIndex(), selectedWeek);
        }

        // 切换动画
        if (lastWeek > selectedWeek) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        transaction.replace(R.id.fragment_container, targetFragment);
        transaction.commit();
        // currentFragment and lastWeek are updated so later answers reach the shown fragment and
        // the next switch picks its slide direction.
        currentFragment = targetFragment;
        lastWeek = selectedWeek;
    }

    /**
     * 点击事件
     */
    @OnClick(ids = {R.id.btn_cancel, R.id.btn_pass, R.id.title, R.id.title_text_layout, R.id.title_text_sub})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_pass:
                submitApproval();
                break;
            case R.id.title_text_layout:// 点击标题文字
                if (selectedWeek != currentWeek) {// 选中不是当前周
                    selectedWeek = currentWeek;//直接加在本周
                    weekLayout.setVisibility(View.GONE);
                    weekAdapter.isItemClickEnabled(selectedWeek);
                    weekAdapter.notifyDataSetChanged();
                    titleText.setTextColor(Color.BLACK);
                    titleBackLayout.setVisibility(View.GONE);
                    updateWeekTitle();
                    // Reloads the current week's schedule after jumping back to it.
                    loadSchedule(LOAD_TYPE_SCHEDULE);
                } else {   // 点击切换周列表
                    // Already on the current week, a title tap only toggles the week strip.
                    if (weekLayout.getVisibility() == View.VISIBLE) {
                        weekLayout.setVisibility(View.GONE);
                    } else {      // 本周可以显示周数
                        weekLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * 添加周Fragment
     *
     * @param fragment 周Fragment
     * @param tag      Fragment标签
     */
    private void addWeekFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever fragment is in the container with the given one.
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }


    /**
     * 更新周标题
     */
    private void updateWeekTitle() {
        // Weeks past the semester show the holiday title, e.g. with 18 weeks week 19 reads "放假中"
        // and week 5 reads "第5周".
        if (selectedWeek > weekCount) {
            titleText.setText("放假中");
        } else {
            titleText.setText("第" + selectedWeek + "周");
        }
    }

    /**
     * 重置到当前周
     */
    private void resetToCurrentWeek() {
        // Selected and current week both start at the date-based week; weekAdapter is checked
        // because this can run before the picker exists.
        selectedWeek = DateUtils.getCurrentWeek();
        currentWeek = selectedWeek;
        if (weekAdapter != null) {
            weekAdapter.isItemClickEnabled(selectedWeek);
        }
        updateWeekTitle();
    }

    /**
     * 加载课表
     *
     * @param loadType 加载类型
     */
    private void loadSchedule(int loadType) {
        CurriculumScheduleListRequest request = new CurriculumScheduleListRequest();
        request.getQuery().setAction(QueryAction.THREE);
        request.getQuery().setClassId(classId);
        // The school id is sent only when the signed-in user and their school are known.
        if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null) {
            request.getQuery().setSchoolId(AppConstants.currentUser.getSchool().getId());
        }
        request.getQuery().setWeek(selectedWeek);
        // This activity is the callback target; the loadType given here comes back in onSuccess,
        // onCache, onStart and onFinish.
        MApplication.apiRequest.send(request, this, loadType);
    }

    /**
     * 处理课表响应
     *
     * @param response 响应
     * @param loadType 加载类型
     */
    private void handleScheduleResponse(CurriculumScheduleListResponse response, int loadType) {
        // Only a query status of 0 is acted on; any other status leaves the table and buttons as
        // they were.
        if (response.getQuery().getStatus() == 0) {
            List<WeekIndex> weekIndexList = response.getQuery().getWeekIndexs();
            status = response.getQuery().getIsSubmit();  // 更新状态
            if (weekIndexList == null) {
                weekIndexList = new ArrayList<>();
            }
            // Only the first week index is used; a null or empty list is replaced by a blank
            // WeekIndex so changeWeek always receives a value.
            WeekIndex weekIndex = weekIndexList.size() > 0 ? weekIndexList.get(0) : null;
            if (weekIndex == null) {
                weekIndex = new WeekIndex();  // 创建空数据
            }
            int offsetDays = (selectedWeek - currentWeek) * 7;
            currentFragment.changeWeek(weekIndex, offsetDays,selectedWeek);
            if (status == 3) {// 待审核，则显示审核按钮
                divider.setVisibility(View.VISIBLE);
                passButton.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
                passButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 提交审核
     */
    private void submitApproval() {
        CurriculumApprovalRequest request = new CurriculumApprovalRequest();
        // The approval request carries only the class id and action.
        request.getQuery().setAction(QueryAction.THREE);
        request.getQuery().setClassId(classId);
        MApplication.apiRequest.send(request, this, APPROVE_REQUEST);
    }

    /**
     * 处理审核响应
     *
     * @param response 响应
     */
    private void handleApprovalResponse(CurriculumApprovalResponse response) {
        if (response.getQuery().getStatus() == 0) {
            // The broadcast lets any registered receiver refresh its list; the screen closes with
            // RESULT_OK one second after the toast appears.
            sendBroadcast(new Intent("com.gartenix.biqin.REFRESH_COURSE_APPROVE"));// 发送广播
            ToastUtils.show(this, "审核通过，课程表正式生效");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            }, 1000);
        }
    }

    public void onSuccess(CurriculumScheduleListResponse response, int loadType) {
        handleScheduleResponse(response, loadType);
    }

    /**
     * Cached and network schedule answers go through the same handler, so a cached table can
     * appear before the network one replaces it.
     */
    public void onCache(CurriculumScheduleListResponse response, int loadType) {
        handleScheduleResponse(response, loadType);
    }

    public void onSuccess(CurriculumApprovalResponse response, int loadType) {
        handleApprovalResponse(response);
    }

    public void onStart(int loadType) {
        // The progress dialog is shown and hidden around every request, schedule or approval.
        progressDialogShow();
    }

    public void onFinish(int loadType) {
        progressDialogDismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a launched activity reloads the selected week, whatever its request or
        // result code.
        loadSchedule(LOAD_TYPE_SCHEDULE);// 重新加载
    }
}
