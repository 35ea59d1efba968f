/*
 * Shows a week-by-week course timetable for the signed-in user. A child CourseTableFragment draws
 * the grid, and this fragment picks the week, loads that week's schedule and switches between
 * read-only and edit mode. Three fields are shared by most methods: currentWeek is the week on
 * screen, todayWeek is the week when the view was built, and semesterWeek is the term length.
 * onViewCreated runs setupViews, initCurrentWeek, updateWeekTitle and loadSchedule in that order.
 * Every list response, live or cached, goes through handleListResponse, which sets the buttons and
 * hands the week to the child.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.WeekIndex;
import com.gartenix.business.packet.CurriculumScheduleListRequest;
import com.gartenix.business.packet.CurriculumScheduleListResponse;
import com.gartenix.business.packet.CurriculumScheduleSubmitRequest;
import com.gartenix.business.packet.CurriculumScheduleSubmitResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表
 */
@ContentView(R.layout.fragment_course_new)
public class CourseScheduleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Horizontal strip with one item per semester week, numbered from 1; tapping an item changes
     * currentWeek.
     */
    @Resource(R.id.recycler_week)
    private RecyclerView weekRecycler;
    private WeekAdapter weekAdapter;
    @Resource(R.id.title_back_current)
    private LinearLayout titleLayout;
    @Resource(R.id.title_text)
    private TextView titleText;
    @Resource(R.id.gray_mask)
    private View grayMask;
    @Resource(R.id.ll_week)
    private LinearLayout weekLayout;
    /**
     * semesterWeek stays 0 when no settings response is loaded; updateWeekTitle then shows the
     * holiday title for any positive week.
     */
    private int currentWeek, todayWeek, semesterWeek;
    private CourseTableFragment courseFragment;
    /**
     * Kept in step with courseFragment through setEdit; handleListResponse turns it on or off, and
     * resetFragment turns it off.
     */
    private boolean editable = false;

    /**
     * Used as a prefix: the current user's id is appended so each user on the device gets a
     * separate stored flag.
     */
    public static final String KEY_IS_INPUT = "isInput";
    /**
     * Every request in this fragment uses this one id, so responses are told apart by the
     * onSuccess overload for the response type, not by id.
     */
    private static final int REQUEST_CODE = 1;
    private CommonDialog submitDialog;
    @Resource(R.id.btn_curriculum_schedule_input)//导入键
    private Button inputButton;
    @Resource(R.id.btn_curriculum_schedule_approve)
    private Button approveButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews must run before updateWeekTitle, because it creates weekAdapter and sets
        // semesterWeek, and updateWeekTitle uses both; initCurrentWeek must run before
        // loadSchedule so the request carries a real week.
        setupViews(view);
        initCurrentWeek();
        updateWeekTitle();
        loadSchedule(REQUEST_CODE);
    }

    private void setupViews(View view) {
        // 隐藏返回按钮
        View backIcon = view.findViewById(R.id.left_icon);
        backIcon.setVisibility(View.GONE);
        // The child table starts read-only because editable is false here; handleListResponse may
        // switch it to edit mode once the submit status is known.
        courseFragment = CourseTableFragment.newInstance(-1L, 0, 1, editable, false);
        addFragment(courseFragment, "fragment1");
        initWeekList();
        submitDialog = new CommonDialog(getActivity());
        submitDialog.setTitleText("提交后只能通过辅导员修改课程表，确定提交吗？");
        // Confirming closes the dialog and sends the submit request; the result comes back through
        // onSuccess(CurriculumScheduleSubmitResponse).
        submitDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.dismiss();
                submitCourseSchedule();
            }
        });


    }

    /**
     * Leaves edit mode at once and then reloads; the reply can switch editing back on, depending
     * on the submit status for type 1 role 1 users.
     */
    public void resetFragment() {
        editable = false;
        courseFragment.setEdit(editable);
        loadSchedule(REQUEST_CODE);

    }

    private void initWeekList() {
        List<String> list = new ArrayList<>();
        if (AppConstants.settingResponse != null) {
            semesterWeek = AppConstants.settingResponse.getSemesterWeekNumber();
            for (int n = 1; n <= semesterWeek; n++) {
                list.add("第" + n + "周");
            }
        }
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        weekRecycler.setLayoutManager(linearLayout);
        // The adapter gets the week numbers 1..N; with semester length 18 the data is [1, 2, ...,
        // 18], and with no settings the strip is empty.
        List<Integer> data = new ArrayList<>();
        if (AppConstants.settingResponse != null) {
            for (int i = 0; i < AppConstants.settingResponse.getSemesterWeekNumber(); i++) {
                data.add(i + 1);
            }
        }
        weekAdapter = new WeekAdapter(getActivity(), data);
        weekRecycler.setAdapter(weekAdapter);
        weekAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions start at 0 and weeks at 1, so tapping the third item (position 2)
                // shows week 3.
                currentWeek = position + 1;
                updateWeekTitle();
                // Back on today's week, the week strip and the back-to-current bar are hidden and
                // the title turns black; any other week shows both with a green title.
                if (currentWeek == todayWeek) {
                    weekLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    titleText.setTextColor(getResources().getColor(R.color.black));
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setTextColor(getResources().getColor(R.color.green_main_text));
                    weekLayout.setVisibility(View.VISIBLE);
                }
                // Redraws the strip after updateWeekTitle has passed the new week to the adapter,
                // then fetches that week's timetable.
                weekAdapter.notifyDataSetChanged();
                loadSchedule(REQUEST_CODE);
            }
        });
    }

    private void addFragment(Fragment fragment, String tag) {
        // Uses the child fragment manager, so the table sits inside this fragment's container and
        // lives with this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }

    private void updateWeekTitle() {
        // Weeks past the end of term show the holiday title: with semesterWeek 18, week 19 shows
        // it and week 18 shows "第18周".
        if (currentWeek > semesterWeek) {
            titleText.setText("放假中");
        } else {
            titleText.setText("第" + currentWeek + "周");
        }
        weekAdapter.isItemClickEnabled(currentWeek);
    }

    @Override
    @OnClick(ids = {R.id.btn_curriculum_schedule_input, R.id.btn_curriculum_schedule_approve, R.id.title_text_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            // Users of type 3, 4 or 7 are ignored here, just as loadSchedule sends them nothing.
            // Away from today's week, a tap jumps back to todayWeek and reloads; already on it, a
            // tap only shows or hides the week strip.
            case R.id.title_text_layout:
                int userType = AppConstants.currentUser.getType();
                if (userType == 3 || userType == 4 || userType == 7) {
                    return;
                }
                if (currentWeek != todayWeek) {
                    currentWeek = todayWeek;
                    weekLayout.setVisibility(View.GONE);
                    weekAdapter.notifyDataSetChanged();
                    titleText.setTextColor(Color.BLACK);
                    titleLayout.setVisibility(View.GONE);
                    updateWeekTitle();
                    loadSchedule(REQUEST_CODE);
                } else {
                    if (weekLayout.getVisibility() == View.VISIBLE) {
                        weekLayout.setVisibility(View.GONE);
                    } else {
                        weekLayout.setVisibility(View.VISIBLE);
                    }

                }
                break;
            // Hides the mask and import button and stores a per-user true flag; no request is sent
            // from here.
            case R.id.btn_curriculum_schedule_input://点击导入课表
                grayMask.setVisibility(View.GONE);
                inputButton.setVisibility(View.GONE);
                DensityUtil.putBoolean(getActivity(), KEY_IS_INPUT + AppConstants.currentUser.getId(), true);

                break;
            case R.id.btn_curriculum_schedule_approve:
                // The approve button only opens the confirmation dialog; the submission happens in
                // the dialog's confirm listener.
                submitDialog.show();
                break;

        }
    }

    /**
     * The request layer calls these methods; list results go to handleListResponse, and the reqId
     * is not checked.
     */
    public void onSuccess(CurriculumScheduleListResponse response, int reqId) {
        handleListResponse(response, reqId);
    }

    public void onSuccess(CurriculumScheduleSubmitResponse response, int reqId) {
        handleSubmitResponse(response);
    }

    /**
     * onStart and onFinish wrap each request in the shared progress dialog.
     */
    public void onStart(int reqId) {
        progressDialogShow();
    }

    public void onFinish(int reqId) {
        progressDialogDismiss();
    }

    /**
     * Cached list responses are rendered exactly like live ones.
     */
    public void onCache(CurriculumScheduleListResponse response, int reqId) {
        handleListResponse(response, reqId);
    }

    private void initCurrentWeek() {
        // todayWeek is fixed here, and later navigation changes only currentWeek, so the day
        // offset in handleListResponse is measured from this value.
        currentWeek = DateUtils.getCurrentWeek();
        todayWeek = currentWeek;
    }

    private void submitCourseSchedule() {
        CurriculumScheduleSubmitRequest req = new CurriculumScheduleSubmitRequest();
        // The class id is set only when the user has a school with a class; otherwise the request
        // goes out with no id.
        if (AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null) {
            req.getQuery().setId(AppConstants.currentUser.getSchool().getClazz().getId());
        }
        MApplication.apiRequest.send(req, this, REQUEST_CODE);

    }

    private void handleSubmitResponse(CurriculumScheduleSubmitResponse response) {
        // Only status 0 gives the toast and hides the approve button; any other status leaves the
        // screen as it is.
        if (response.getQuery().getStatus() == 0) {
            ToastUtils.show(getActivity(), "提交成功，等待审核");
            approveButton.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        loadSchedule(REQUEST_CODE);
    }

    private void loadSchedule(int reqId) {
        int userType = AppConstants.currentUser.getType();
        // For user types 3, 4 and 7 nothing is requested, so the table keeps whatever it already
        // shows.
        if (userType == 3 || userType == 4 || userType == 7) {
            return;
        }
        CurriculumScheduleListRequest req = new CurriculumScheduleListRequest();
        req.getQuery().setWeek(currentWeek);

        if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null)
            req.getQuery().setSchoolId(AppConstants.currentUser.getSchool().getId());
        // The query action depends on the user: type 1 with role 1 or 3 gets THREE plus the class
        // id, type 1 with any other role gets ONE, and every other type gets TWO.
        if (userType == 1) {
            int userRole = AppConstants.currentUser.getRole();
            if (userRole == 1 || userRole == 3)
            {
                req.getQuery().setAction(QueryAction.THREE);
                if (AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null)
                    req.getQuery().setClassId(AppConstants.currentUser.getSchool().getClazz().getId());
            } else {
                req.getQuery().setAction(QueryAction.ONE);
            }
        } else {
            req.getQuery().setAction(QueryAction.TWO);
        }
        MApplication.apiRequest.send(req, this, reqId);
    }

    private void handleListResponse(CurriculumScheduleListResponse response, int reqId) {
        // Responses with a non-zero status are ignored completely. Only the first WeekIndex is
        // used; a missing or empty list becomes an empty WeekIndex, so the table is cleared rather
        // than left on the old week.
        if (response.getQuery().getStatus() == 0) {
            List<WeekIndex> weeks = response.getQuery().getWeekIndexs();
            if (weeks == null) {
                weeks = new ArrayList<>();
            }
            WeekIndex scheduleInfo = null;
            if (weeks.size() > 0) {
                scheduleInfo = weeks.get(0);
            }
            if (scheduleInfo == null) {
                scheduleInfo = new WeekIndex();
            }
            int isSubmit = response.getQuery().getIsSubmit();
            int userType = AppConstants.currentUser.getType();
            int userRole = AppConstants.currentUser.getRole();
            // Only type 1 role 1 users get button and edit changes. isSubmit 2 shows an enabled
            // submit button and allows editing; 4 shows the mask and import button and allows
            // editing; 3 shows a disabled waiting button and is read-only; 1 hides all three and
            // is read-only; any other value leaves everything unchanged.
            if (userType == 1 && userRole == 1) {
                if (isSubmit == 2) {
                    inputButton.setVisibility(View.GONE);
                    grayMask.setVisibility(View.GONE);
                    approveButton.setVisibility(View.VISIBLE);
                    approveButton.setText("提交审核");
                    approveButton.setEnabled(true);
                    editable = true;
                    courseFragment.setEdit(editable);
                } else if (isSubmit == 4) {
                    grayMask.setVisibility(View.VISIBLE);
                    inputButton.setVisibility(View.VISIBLE);
                    approveButton.setVisibility(View.GONE);
                    editable = true;
                    courseFragment.setEdit(editable);
                } else if (isSubmit == 3) {
                    grayMask.setVisibility(View.GONE);
                    inputButton.setVisibility(View.GONE);
                    approveButton.setVisibility(View.VISIBLE);
                    approveButton.setText("等待审核");
                    approveButton.setEnabled(false);
                    editable = false;
                    courseFragment.setEdit(editable);
                } else if (isSubmit == 1) {
                    grayMask.setVisibility(View.GONE);
                    inputButton.setVisibility(View.GONE);
                    approveButton.setVisibility(View.GONE);
                    editable = false;
                    courseFragment.setEdit(editable);
                }

            }

            // 相对于本周的天数偏移
            int offset = (currentWeek - todayWeek) * 7;
            // Example: viewing week 5 when todayWeek is 3 gives (5 - 3) * 7 = 14 days ahead; week
            // 1 gives -14.
            courseFragment.changeWeek(scheduleInfo, offset, currentWeek);
        }
    }

    public void update() {
        // courseFragment exists only after setupViews, so calls made before the view is built do
        // nothing.
        if (courseFragment != null) courseFragment.update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result reloads the timetable, whatever its request or result code.
        loadSchedule(REQUEST_CODE);
    }
}
