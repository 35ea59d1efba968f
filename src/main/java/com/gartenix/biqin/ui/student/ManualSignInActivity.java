/*
 * Shows attendance for one class session in one of three modes chosen by the launching intent:
 * manual sign-in with a countdown that closes the screen, live attendance, and attendance detail.
 * onCreate reads the intent and then requests the session's attendance details. The response fills
 * the shared curriculum, curriculumIds and selectedIndex fields, up to four section tabs, and an
 * AttendanceSituationFragment. Tab clicks reload a sibling session. The whole-sign-in and
 * raise-hands buttons confirm through a dialog and then send a heartbeat request; on success they
 * notify the home screen and reload the selected tab. A registered receiver triggers the same
 * reload.
 */
package com.gartenix.biqin.ui.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.query.AttendanceDetailsRequestQuery;
import com.gartenix.business.query.CurriculumResponseQuery;
import com.gartenix.business.query.HeartbeatRequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppConstants;
import unnamed.AttendanceSituationFragment;
import unnamed.CommonDialog;
import unnamed.CourseTimeUtils;
import unnamed.DateUtils;
import android.support.v4.app.FragmentTransaction;
import unnamed.LogUtils;
import unnamed.QueryAction;
import unnamed.ResourceUtils;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 手动签到详情
 */
@ContentView(R.layout.activity_manual_signin)
public class ManualSignInActivity extends BaseActivity {

    /**
     * Four section tab labels. Each is paired with the indicator line of the same number, and with
     * the position in curriculumIds one below its number.
     */
    @Resource(R.id.tv_one)
    public TextView mTvOne;
    @Resource(R.id.tv_two)
    public TextView mTvTwo;
    @Resource(R.id.tv_three)
    public TextView mTvThree;
    @Resource(R.id.tv_four)
    public TextView mTvFour;
    /**
     * 第一节 tab 的 线
     */
    @Resource(R.id.tab_indicator1)
    public View tab_indicator1;
    /**
     * 第二节 tab 的 线
     */
    @Resource(R.id.tab_indicator2)
    public View tab_indicator2;
    /**
     * 第三节 tab 的 线
     */
    @Resource(R.id.tab_indicator3)
    public View tab_indicator3;
    /**
     * 第四节 tab 的 线
     */
    @Resource(R.id.tab_indicator4)
    public View tab_indicator4;
    @Resource(R.id.tv_title)
    public TextView tv_title;
    @Resource(R.id.ll_title)
    public LinearLayout ll_title;
    @Resource(R.id.ll_manual_attendance_view)
    public LinearLayout ll_manual_attendance_view;
    /**
     * Hosts the attendance fragment. It is hidden whenever the empty or no-network panel is shown.
     */
    @Resource(R.id.fragment_container)
    public FrameLayout rl_relativelayout;
    @Resource(R.id.ll_attendance_detail_view)
    public LinearLayout ll_attendance_detail_view;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;

    @Resource(R.id.tv_class_room)
    public TextView tv_class_room;
    @Resource(R.id.tv_attendance_rate)
    public TextView tv_attendance_rate;
    @Resource(R.id.ll_two)
    public LinearLayout ll_two;
    @Resource(R.id.ll_three)
    public LinearLayout ll_three;
    @Resource(R.id.ll_four)
    public LinearLayout ll_four;
    @Resource(R.id.tv_no_net)
    private TextView tvNoNet;
    @Resource(R.id.tv_no_data)
    private TextView tvNoData;
    /**
     * Chooses the button layout in updateViewVisibility for modes 1 and 2. When false, the
     * raise-hands button and its divider stay hidden.
     */
    public boolean hasSmart = false;

    @Resource(R.id.tv_start_put_up)
    private TextView tvStartPutUp;
    @Resource(R.id.tv_whole_sign_in)
    private TextView tvWholeSignIn;
    @Resource(R.id.line_bottom_sign_all)
    private View lineBottomSignAll;
    @Resource(R.id.cv_time)
    private CountdownView countdownView;

    /**
     * Screen mode read from the intent TYPE: 1, 2 or 3. It selects the title layout, the query
     * action in loadAttendanceDetails and the panels shown in updateViewVisibility.
     */
    private int activityType2;
    private long subjectId;
    /**
     * Kept in a field so the confirm listener can dismiss the dialog; showConfirmDialog replaces
     * it with a new dialog on each call.
     */
    private CommonDialog signInDialog;
    /**
     * Starts as the intent's id, then is overwritten with the id of each loaded curriculum. The
     * heartbeat request uses it, so buttons act on the session last loaded.
     */
    private long curriculumId;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reloads while this activity
     * exists.
     */
    private ManualSignInActivity.RefreshReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loading, because activityType2 and curriculumId come from the intent and
        // decide the first query.
        readIntentExtras();
        setupCountdownListener();
        // Tab index 0 travels with the request as its id. A curriculumId of 0 sends the query
        // without a curriculum id.
        loadAttendanceDetails(curriculumId, 0);
        refreshReceiver = new ManualSignInActivity.RefreshReceiver();
        registerReceiver(refreshReceiver, new IntentFilter("com.gartenix.biqin.refresh_attendance_details"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 读取Intent中的传参
     */
    private void readIntentExtras() {
        // 读取数据
        Bundle intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        // A missing bundle leaves the mode at 0 and ids at 0. No title or panel is set up, and the
        // query gets no action.
        if (intentBundle != null) {
            // 课程名称
            String subject_name = intentBundle.getString("SUBJECT_NAME");
            // 类型：1 带下课倒计时；2 实时出勤；3 出勤明细
            activityType2 = intentBundle.getInt("TYPE");
            String course_room = intentBundle.getString("COURSE_ROOM");
            subjectId = intentBundle.getLong("subjectId");
            // Read as an int and widened to float; it is only shown in mode 3.
            float percent = intentBundle.getInt("ATTENDANCE");
            curriculumId = intentBundle.getLong("curriculumId");

            if (activityType2 == 1) {
                // 设置倒计时结束时间
                String endTime = intentBundle.getString("endTime");
                // Stays 0 when endTime is empty or unparseable, so no countdown starts.
                long timerTime = 0;
                if (!TextUtils.isEmpty(endTime)) {
                    // endTime只有时和分时，补上当天日期
                    if (endTime.length() == 5 /* 07:00 */) {
                        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        Date endDate = DateUtils.parse(today + " " + endTime + ":00");
                        timerTime = endDate != null ? endDate.getTime() - System.currentTimeMillis() : 0;
                    } else {
                        Date endDate = DateUtils.parse(endTime);
                        timerTime = endDate != null ? endDate.getTime() - System.currentTimeMillis() : 0;
                    }
                }
                // An end time already past yields a negative difference, so the countdown is
                // skipped rather than ending at once.
                if (timerTime > 0) {
                    countdownView.start(timerTime);
                    // A countdown longer than 24 hours is still started; it is only logged.
                    if (timerTime > 24 * 3600 * 1000) {
                        LogUtils.log(this, "endTime is too larger , more than 1 day, it is " + (timerTime / 1000) + " second.");
                    }
                }
                ll_title.setVisibility(View.VISIBLE);
            } else if (activityType2 == 2) { // 实时出勤
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(TextUtils.isEmpty(subject_name) ? "实时出勤" : subject_name);
            } else if (activityType2 == 3) {// 出勤明细
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("出勤明细");
                tv_class_room.setText(course_room);
                // Negative rates are clamped to 0 before formatting, so -1 shows as 0%.
                percent = percent < 0 ? 0 : percent;
                tv_attendance_rate.setText("综合出勤率" + DateUtils.formatDecimal(percent) + "%");
            }
            // Has no effect on this first call, because curriculum is still null until the details
            // response arrives.
            updateViewVisibility();
        }
    }


    /**
     * Cached so later loads update the existing fragment instead of adding another.
     */
    private AttendanceSituationFragment attendanceFragment;

    /**
     * Looks for the fragment under the tag "fragment1" when the cache is empty, so a fragment
     * already held by the fragment manager is reused. The args, including TYPE, only reach a newly
     * created fragment; an existing one just receives the new curriculum through update.
     */
    private void showCurriculumFragment(com.gartenix.business.model.Curriculum curriculum_) {
        Bundle args = new Bundle();
        args.putInt("TYPE", activityType2);
        args.putSerializable("curriculum", curriculum_);
        // 课程
        if (attendanceFragment == null) {
            attendanceFragment = (AttendanceSituationFragment) getSupportFragmentManager().findFragmentByTag("fragment1");
        }
        if (attendanceFragment == null) {
            attendanceFragment = AttendanceSituationFragment.newInstance(args);
            replaceFragment(attendanceFragment, "fragment1");
        } else {
            attendanceFragment.update(curriculum_);
        }
    }

    @OnClick(ids = {R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four,
            R.id.right_icon, R.id.tv_start_put_up, R.id.tv_whole_sign_in})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_whole_sign_in:  // 全部签到
                // Only the status values -1 and 1 block the action, with toasts saying class has
                // not started or has ended; any other value opens the confirm dialog.
                int timeStatus = CourseTimeUtils.getTimeStatus(this, curriculum);
                switch (timeStatus) {
                    case -1:
                        ToastUtils2.show(this, "还没有上课，不能全部签到");
                        return;
                    case 1:
                        ToastUtils2.show(this, "课已经上完了，不能全部签到");
                        return;
                    default:
                        showConfirmDialog("全部签到", "点击确定,代表你允许所有同学本次课程出勤修正为正常状态", 2);
                        break;
                }
                break;
            // Raise hands is allowed once per session: a non-empty raise-hands time from the
            // server blocks it before the time check. Nothing happens until a curriculum has
            // loaded.
            case R.id.tv_start_put_up:
                if (curriculum == null) break;
                if (!TextUtils.isEmpty(curriculum.getRaiseHandsTime())) {
                    ToastUtils2.show(this, "已经发起过举手，不能重复提交");
                    break;
                }
                // Reuses the timeStatus variable declared in the previous case, which is legal
                // because all cases share one switch scope.
                timeStatus = CourseTimeUtils.getTimeStatus(this, curriculum);
                switch (timeStatus) {
                    case -1:
                        ToastUtils2.show(this, "还没有上课，不能发起举手");
                        break;
                    case 1:
                        ToastUtils2.show(this, "课已经上完了，不能发起举手");
                        break;
                    default:
                        showConfirmDialog("发起举手", "每次课程仅有一次发起举手的机会,确定要发起举手吗?", 1);
                        break;
                }
                break;
            // For curriculum type 1 the feedback list gets the current user's class id, when the
            // school and class exist. For other types it gets the curriculum's subject id, or
            // falls back to the intent's subjectId when that is not positive. The bundle may stay
            // empty.
            case R.id.right_icon:  // 跳转到反馈界面
                if (curriculum != null) {
                    int type = curriculum.getType();
                    Bundle bundle = new Bundle();
                    if (type == 1) {

                        if (AppConstants.currentUser.getSchool() != null) {
                            com.gartenix.business.model.Class classx = AppConstants.currentUser.getSchool().getClazz();
                            if (classx != null)
                                bundle.putLong("classId", classx.getId());
                        }
                    } else {
                        if (curriculum.getSubjectId() > 0)
                            bundle.putLong("subjectId", curriculum.getSubjectId());
                        else
                            bundle.putLong("subjectId", subjectId);
                    }
                    switchToActivity(FeedbackListActivity.class, bundle);
                }
                break;
            case R.id.tv_one:
                // The tab is highlighted and selectedIndex set even when curriculumIds is too
                // short to load it. In that case refresh also refuses to reload.
                selectedIndex = 0;
                selectTab(tab_indicator1, mTvOne);
                if (curriculumIds != null && curriculumIds.size() > 0)
                    loadAttendanceDetails(curriculumIds.get(0), 0);
                break;
            case R.id.tv_two:
                selectedIndex = 1;
                selectTab(tab_indicator2, mTvTwo);
                if (curriculumIds != null && curriculumIds.size() > 1)
                    loadAttendanceDetails(curriculumIds.get(1), 1);
                break;
            case R.id.tv_three:
                selectedIndex = 2;
                selectTab(tab_indicator3, mTvThree);
                if (curriculumIds != null && curriculumIds.size() > 2)
                    loadAttendanceDetails(curriculumIds.get(2), 2);
                break;
            case R.id.tv_four:
                selectedIndex = 3;
                selectTab(tab_indicator4, mTvFour);
                if (curriculumIds != null && curriculumIds.size() > 3)
                    loadAttendanceDetails(curriculumIds.get(3), 3);
                break;
        }
    }

    /**
     * 获取出勤明细
     */
    private void loadAttendanceDetails(long curriculumId, final int tabIndex) {
        // Types 2 and 3 use the same action TWO; any other type leaves the action unset.
        AttendanceDetailsRequestQuery query = new AttendanceDetailsRequestQuery();
        query.setNamespace("AttendanceDetails");
        switch (activityType2) {
            case 1:
                query.setAction(QueryAction.ONE);
                break;
            case 2:
                query.setAction(QueryAction.TWO);
                break;
            case 3:
                query.setAction(QueryAction.TWO);
                break;
        }
        if (curriculumId > 0)
            query.setCurriculumId(curriculumId);
        // tabIndex is passed as the request id and comes back as id; onNetFailure receives it but
        // does not use it.
        MApplication.dataManager.send(query, new ResponseCallback<CurriculumResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(CurriculumResponseQuery response, int id) {
                super.onSuccess(response, id);
                onCurriculumLoaded(response);
            }

            @Override
            public void onFailure(String error, int id) {
                super.onFailure(error, id);
                onNetFailure(id);
            }
        }, tabIndex);
    }

    /**
     * Shared result of the last successful load. The button handlers and updateViewVisibility read
     * it and do nothing or return while it is null.
     */
    com.gartenix.business.model.Curriculum curriculum;

    /**
     * 课程信息返回
     */
    private void onCurriculumLoaded(CurriculumResponseQuery response) {
        // A null curriculum from the response switches to the no-data panel and clears the
        // previous value. The buttons then do nothing until the next successful load.
        curriculum = response.getCurriculum();
        if (curriculum != null) {
            // 用第一个班级的统计数据
            List<com.gartenix.business.model.Class> classes = curriculum.getClasses();
            if (classes != null && classes.size() > 0) {
                // Copies the first class's counters onto the curriculum itself, so the fragment
                // receives them through the curriculum object. Other classes' counts are ignored.
                curriculum.setStatAbsenteeism(classes.get(0).getStatAbsenteeism());
                curriculum.setStatLate(classes.get(0).getStatLate());
                curriculum.setStatLeaveEarly(classes.get(0).getStatLeaveEarly());
                curriculum.setStatLeave(classes.get(0).getStatLeave());
                curriculum.setStatWaitSign(classes.get(0).getStatWaitSign());
                curriculum.setTotalStudent(classes.get(0).getTotalStudent());
                curriculum.setStatNormal(classes.get(0).getStatNormal());
            }
            // Tab one is always visible; tabs two to four appear when there are more than one, two
            // or three ids. For example, three ids show tabs one to three and hide four.
            int count = curriculum.getIds().size();
            if (count > 3) {
                ll_four.setVisibility(View.VISIBLE);
            } else {
                ll_four.setVisibility(View.GONE);
            }

            if (count > 2) {
                ll_three.setVisibility(View.VISIBLE);
            } else {
                ll_three.setVisibility(View.GONE);
            }

            if (count > 1) {
                ll_two.setVisibility(View.VISIBLE);
            } else {
                ll_two.setVisibility(View.GONE);
            }


            // The loaded id becomes the target of later heartbeats, and its ids list becomes the
            // tab list.
            curriculumId = (int) curriculum.getId();
            curriculumIds = curriculum.getIds();
            // Finds where the returned session sits among its siblings and highlights that tab. If
            // the id is absent, selectedIndex and the highlight keep their previous values. Only
            // positions 0 to 3 have tabs.
            for (int i = 0; i < curriculumIds.size(); i++) {
                if (curriculumIds.get(i) == curriculum.getId()) {
                    selectedIndex = i;
                    if (i == 0) {
                        selectTab(tab_indicator1, mTvOne);
                    } else if (i == 1) {
                        selectTab(tab_indicator2, mTvTwo);
                    } else if (i == 2) {
                        selectTab(tab_indicator3, mTvThree);
                    } else if (i == 3) {
                        selectTab(tab_indicator4, mTvFour);
                    }
                    break;
                }
            }
            // Labels each tab by section number relative to the selected one. For example,
            // classIndex 3 with selectedIndex 1 and three ids gives sections 2, 3 and 4 for tabs
            // one to three.
            int classIndex = curriculum.getClassIndex();
            for (int i = 0; i < curriculumIds.size(); i++) {
                String name = getSectionName(classIndex + i - selectedIndex);
                if (i == 0) {
                    mTvOne.setText(name);
                } else if (i == 1) {
                    mTvTwo.setText(name);
                } else if (i == 2) {
                    mTvThree.setText(name);
                } else if (i == 3) {
                    mTvFour.setText(name);
                }
            }
            // Runs after the tab bookkeeping so the fragment gets the curriculum with the copied
            // counters.
            showCurriculumFragment(curriculum);
            rl_relativelayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            updateViewVisibility();
        } else { // 本节课没有课程信息
            rl_relativelayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
            tvNoNet.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 1 to 12 to the Chinese section names; any other number yields an empty label.
     */
    private String getSectionName(int num) {
        String str = "";
        switch (num) {
            case 1:
                str = "第一节";
                break;
            case 2:
                str = "第二节";
                break;
            case 3:
                str = "第三节";
                break;
            case 4:
                str = "第四节";
                break;
            case 5:
                str = "第五节";
                break;
            case 6:
                str = "第六节";
                break;
            case 7:
                str = "第七节";
                break;
            case 8:
                str = "第八节";
                break;
            case 9:
                str = "第九节";
                break;
            case 10:
                str = "第十节";
                break;
            case 11:
                str = "第十一节";
                break;
            case 12:
                str = "第十二节";
                break;
        }

        return str;
    }

    /**
     * Must run after curriculum is set, so onCurriculumLoaded calls it last. In modes 1 and 2 with
     * hasSmart, each button is hidden once its action is done (flag value 1). The divider shows
     * only when both buttons show, and the whole panel hides when both are done. Without hasSmart,
     * only the whole-sign-in flag decides the panel. Mode 3 swaps in the detail panel instead.
     */
    private void updateViewVisibility() {
        if (curriculum == null) return;
        if (activityType2 == 1 || activityType2 == 2) { // 手动签到
            if (hasSmart) {
                if (curriculum.getIsAllSign() == 1) {
                    tvWholeSignIn.setVisibility(View.GONE);
                } else {
                    tvWholeSignIn.setVisibility(View.VISIBLE);
                }

                if (curriculum.getIsLaunchHanded() == 1) {
                    tvStartPutUp.setVisibility(View.GONE);
                } else {
                    tvStartPutUp.setVisibility(View.VISIBLE);
                }

                // 两个都显示时，才显示线条
                if (curriculum.getIsAllSign() != 1 && curriculum.getIsLaunchHanded() != 1) {
                    lineBottomSignAll.setVisibility(View.VISIBLE);
                } else {
                    lineBottomSignAll.setVisibility(View.GONE);
                }

                // 两个都隐藏时，整个签到也隐藏
                if (curriculum.getIsAllSign() == 1 && curriculum.getIsLaunchHanded() == 1) {
                    ll_manual_attendance_view.setVisibility(View.GONE);
                } else {
                    ll_manual_attendance_view.setVisibility(View.VISIBLE);
                }
            } else {
                if (curriculum.getIsAllSign() == 1) { // 已全部签到时，整个签到也隐藏
                    ll_manual_attendance_view.setVisibility(View.GONE);
                } else {
                    ll_manual_attendance_view.setVisibility(View.VISIBLE);
                }
                lineBottomSignAll.setVisibility(View.GONE);
                tvStartPutUp.setVisibility(View.GONE);
            }
        } else if (activityType2 == 3) { // 出勤明细
            ll_attendance_detail_view.setVisibility(View.VISIBLE);
            ll_manual_attendance_view.setVisibility(View.GONE);
        }
    }

    /**
     * An already added fragment is replaced in the container and a new one is added. Either way
     * the tag "fragment1" is kept for later lookup.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.replace(R.id.fragment_container, fragment, tag);
        } else {
            transaction.add(R.id.fragment_container, fragment, tag);
        }
        transaction.commit();
    }


    /**
     * Resets all four indicators to invisible and all labels to black first, so exactly the given
     * pair ends up highlighted in green.
     */
    private void selectTab(View indicator, TextView textView) {
        this.tab_indicator1.setVisibility(View.INVISIBLE);
        this.tab_indicator2.setVisibility(View.INVISIBLE);
        this.tab_indicator3.setVisibility(View.INVISIBLE);
        this.tab_indicator4.setVisibility(View.INVISIBLE);
        mTvOne.setTextColor(ResourceUtils.getColor(R.color.text_black));
        mTvTwo.setTextColor(ResourceUtils.getColor(R.color.text_black));
        mTvThree.setTextColor(ResourceUtils.getColor(R.color.text_black));
        mTvFour.setTextColor(ResourceUtils.getColor(R.color.text_black));
        indicator.setVisibility(View.VISIBLE);
        textView.setTextColor(ResourceUtils.getColor(R.color.green_main_text));
    }

    private void setupCountdownListener() { // 倒计时结束，结束本页面
        // When the class end countdown from mode 1 reaches zero, it shows a toast and closes the
        // screen, so manual attendance stops at the end time.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView view) {
                ToastUtils2.show(ManualSignInActivity.this, "下课时间到，不能手动考勤了");
                finish();
            }
        });
    }

    /**
     * action 1 maps to heartbeat model 3 (raise hands) and action 2 to model 4 (sign everyone in);
     * other values only dismiss the dialog.
     */
    private void showConfirmDialog(String title, String message, final int action) {
        signInDialog = new CommonDialog(this, R.style.LoadingDialog);
        signInDialog.setCanceledOnTouchOutside(true);
        signInDialog.setMessageText(message);
        signInDialog.setTitleText(title);
        signInDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInDialog.dismiss();
                if (action == 1) {
                    sendHeartbeat(3);
                } else if (action == 2) {
                    sendHeartbeat(4);
                }
            }
        });
        signInDialog.show();
    }

    private List<Integer> curriculumIds;

    /**
     * 发起举手 和 全部签到
     */
    private void sendHeartbeat(final int modelType) {
        HeartbeatRequestQuery query = new HeartbeatRequestQuery();
        query.setNamespace("Heartbeat");
        // The model type picks the query action and is also passed as the request id, so
        // getHeartbeat can tell which action succeeded. Failures get only the base callback
        // handling.
        query.setAction(QueryAction.fromValue(modelType));
        query.setCurriculumId((int) curriculumId);
        MApplication.dataManager.send(
                query,
                new ResponseCallback<ResponseQuery>(
                        this, progressDialog) {
                    @Override
                    public void onSuccess(
                            ResponseQuery response,
                            int id) {
                        super.onSuccess(response, id);
                        getHeartbeat(response, id);
                    }
                }, modelType);
    }

    /**
     * Acts only on status 0. It toasts for model 3 or 4, and marks item 1 in the fragment for
     * model 4. It then broadcasts refresh_home, which this activity's receiver does not listen
     * for, and reloads the selected tab itself.
     */
    public void getHeartbeat(ResponseQuery response, int modelType) {
        if (response.getStatus() == 0) {
            switch (modelType) {
                case 3:
                    ToastUtils2.show(this, "发起举手成功，请等待同学们的举手！");
                    break;
                case 4:
                    ToastUtils2.show(this, "全部签到成功！");
                    attendanceFragment.checkItem(1);
                    break;
            }
            sendBroadcast(new Intent("com.gartenix.biqin.refresh_home"));
            refresh();
        }
    }

    /**
     * Shows the no-network message in place of the fragment; the previously loaded curriculum
     * stays in memory.
     */
    public void onNetFailure(int tabIndex) {
        rl_relativelayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);
        tvNoNet.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the selected tab's session. It returns early before the first successful load, or
     * when selectedIndex points past the id list.
     */
    public void refresh() {
        // 还没有课程数据时无法刷新
        if (curriculumIds == null || selectedIndex >= curriculumIds.size()) return;
        loadAttendanceDetails(curriculumIds.get(selectedIndex), selectedIndex);
    }

    /**
     * Reloads on the refresh-attendance-details broadcast registered in onCreate.
     */
    class RefreshReceiver extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    /**
     * Index into curriculumIds of the highlighted tab. It defaults to 0 and is set both by tab
     * clicks and by matching the loaded id.
     */
    private int selectedIndex;

}
