/*
 * Builds a home screen: a list of fixed message summary slots, topped by a header with an ad
 * carousel, shortcut icons and a card for the current or next lesson's attendance. onViewCreated
 * creates the placeholder slots, the header and the listeners, then calls onRefresh. onRefresh
 * sends up to four independent requests through MApplication.dataManager: ads, attendance details,
 * latest messages and settings. Each callback fills the header views or replaces slots in place,
 * so setupMessages must run before any response arrives. Which icons and card parts are visible
 * depends on AppConstants.currentUser's type and role. currentCurriculum carries the last bound
 * lesson from bindCurriculum to the icon click handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.attendance.InstructorAttendaceActivity;
import com.gartenix.biqin.ui.attendance.LeaderAttendanceActivity;
import com.gartenix.biqin.ui.attendance.TeacherAttendaceActivity;
import com.gartenix.biqin.ui.student.AfficheActivity;
import com.gartenix.biqin.ui.student.AfficheDetailsActivity;
import com.gartenix.biqin.ui.student.ClassNotifyActivity;
import com.gartenix.biqin.ui.student.EmptyClassroomActivity;
import com.gartenix.biqin.ui.student.LeaveApplyActivity;
import com.gartenix.biqin.ui.student.LeaveDetailsActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.student.ManualSignInActivity;
import com.gartenix.biqin.ui.student.PersonalReminderActivity;
import com.gartenix.biqin.ui.student.PublishNotityActivity;
import com.gartenix.biqin.ui.student.WarningActivity;
import com.gartenix.biqin.ui.teacher.RealTimeDetailsActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListInstructorActivity;
import com.gartenix.biqin.ui.teacher.RealtimeListLeaderActivity;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.biqin.widgets.AdvertisementLayout;
import com.gartenix.business.model.Ad;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.Message;
import com.gartenix.business.query.AdListRequestQuery;
import com.gartenix.business.query.AdListResponseQuery;
import com.gartenix.business.query.CurriculumResponseQuery;
import com.gartenix.business.query.MessageListResponseQuery;
import com.gartenix.business.query.SettingReponseQuery;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * setupMessages uses swipeRefreshLayout and recyclerView without null checks, so these
 * Resource-annotated fields must already be bound from this layout when onViewCreated runs.
 */
@ContentView(R.layout.fragment_home_new)
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Both windows are 300000 ms, which is five minutes. OFFSET_START_TIME lets a lesson count as
     * current from five minutes before it starts. OFFSET_END_TIME lets manual attendance stay open
     * until five minutes after it ends.
     */
    public static final long OFFSET_START_TIME = 300000;//5*60*1000;
    public static final long OFFSET_END_TIME = 300000;//5*60*1000;
    /**
     * Passed as the first argument to adLayout.setAds in handleAdList.
     */
    private static final int MIN_VISIBLE_ITEMS = 3;
    /**
     * Caps the column count of the class-index grid. A list of 6 indexes gets 4 columns, and a
     * list of 2 gets 2.
     */
    private static final int GRID_SPAN_COUNT = 4;
    @Resource(R.id.swipeRefresh_home)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Slots by position: 0 holds type 1 or 3, 1 holds type 2 or 6, 2 holds type 4, and 3 holds
     * type 5 only for users whose type is not 2, 4 or 6. handleMessages writes into these indexes
     * directly, so the order built in setupMessages must not change.
     */
    private List<Message> messages;
    private HomeAdapter messageAdapter;
    @Resource(R.id.recycler_home)
    private RecyclerView recyclerView;
    private AdvertisementLayout adLayout;
    private LinearLayout attendanceLayout;
    private LinearLayout attendanceDataLayout;
    private TextView leaveCountText;
    private TextView leaveEarlyCountText;
    private TextView absenteeismCountText;
    private TextView lateCountText;
    private TextView realToCountText;
    private TextView classroomText;
    private TextView titleText;
    private TextView attendanceOfficerText;
    private TextView classIndexText;
    private TextView weekText;
    private TextView manualAttendanceText;
    private TextView currentLessonText;
    private RecyclerView multiClassRecycler;
    private RecyclerView classIndexRecycler;
    private TextView emptyClassIndexText;
    private TextView totalStudentText;

    private ImageView myCurriculumIcon;
    private ImageView leaveIcon;
    private ImageView warningIcon;
    private ImageView realTimeIcon;
    private ImageView historyIcon;
    private ImageView publishNotifyIcon;
    private ImageView classroomIcon;

    /**
     * The lesson last passed to bindCurriculum. It is reset to null when the attendance response
     * fails or carries no lesson, and onClick reads it to decide whether a type-2 user can open
     * real-time attendance.
     */
    private Curriculum currentCurriculum;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMessages();
        onRefresh();
    }

    /**
     * Each placeholder has no id set, so the item click handler takes its id <= 0 branch, where
     * only the type-5 slot navigates. The slots show these placeholders until handleMessages
     * replaces them with server messages of matching type.
     */
    private void setupMessages() {
        messages = new ArrayList<>();
        Message msg = new Message();
        msg.setType(1);
        messages.add(msg);
        msg = new Message();
        msg.setType(2);//班级通知
        messages.add(msg);
        msg = new Message();
        msg.setType(4);//系统公告
        messages.add(msg);
        // Users of type 2, 4 or 6 get three slots. Everyone else gets a fourth slot for type 5,
        // which handleMessages fills only after checking that size is over 3.
        int type = AppConstants.currentUser.getType();
        if (!(type == 2 || type == 4 || type == 6)) {
            msg = new Message();
            msg.setType(5);//预警
            messages.add(msg);
        }
        // A new adapter is built on every call, so initHeader and initListeners must follow to
        // attach the header and click handlers to this adapter rather than the old one.
        messageAdapter = new HomeAdapter(getActivity(), messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(messageAdapter);
        initHeader();
        initListeners();
    }

    /**
     * Rebuilds the slots, adapter, header and listeners, but requests nothing. The list shows
     * placeholders and an empty attendance card until the next onRefresh.
     */
    public void reInit() {
        setupMessages();
    }

    private void initHeader() {
        // The header is inflated without a parent and only enters the list at the end of this
        // method, through addHeaderView.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_header, null, false);
        adLayout = (AdvertisementLayout) header.findViewById(R.id.ad_home_header);

        attendanceLayout = (LinearLayout) header.findViewById(R.id.ll_home_header_attendance);
        attendanceLayout.setBackgroundColor(getResources().getColor(R.color.white));
        leaveCountText = (TextView) header.findViewById(R.id.tv_home_header_leave);
        leaveEarlyCountText = (TextView) header.findViewById(R.id.tv_home_header_leave_early);
        absenteeismCountText = (TextView) header.findViewById(R.id.tv_home_header_absenteeism);
        lateCountText = (TextView) header.findViewById(R.id.tv_home_header_late);
        realToCountText = (TextView) header.findViewById(R.id.tv_home_header_real_to);
        totalStudentText = (TextView) header.findViewById(R.id.tv_home_header_should_be);
        classroomText = (TextView) header.findViewById(R.id.tv_home_header_classroom);
        titleText = (TextView) header.findViewById(R.id.tv_home_header_title);
        attendanceOfficerText = (TextView) header.findViewById(R.id.tv_home_haeder_attendance_officer);
        classIndexText = (TextView) header.findViewById(R.id.tv_home_haeder_class_index);
        weekText = (TextView) header.findViewById(R.id.tv_home_haeder_week);
        manualAttendanceText = (TextView) header.findViewById(R.id.tv_home_header_manual_attendance);
        currentLessonText = (TextView) header.findViewById(R.id.tv_home_header_cuurent);

        myCurriculumIcon = (ImageView) header.findViewById(R.id.iv_home_header_my_curriculum);
        leaveIcon = (ImageView) header.findViewById(R.id.iv_home_header_leave);
        warningIcon = (ImageView) header.findViewById(R.id.iv_home_header_wanning);
        realTimeIcon = (ImageView) header.findViewById(R.id.iv_home_header_real_time);
        historyIcon = (ImageView) header.findViewById(R.id.iv_home_header_history);
        publishNotifyIcon = (ImageView) header.findViewById(R.id.iv_home_header_publish_notify);
        classroomIcon = (ImageView) header.findViewById(R.id.iv_home_header_classroom);

        multiClassRecycler = (RecyclerView) header.findViewById(R.id.recycle_home_header_muticlass);
        classIndexRecycler = (RecyclerView) header.findViewById(R.id.recycle_home_header_class_index);
        emptyClassIndexText = (TextView) header.findViewById(R.id.tv_home_header_class_index_empty);
        attendanceDataLayout = (LinearLayout) header.findViewById(R.id.ll_home_header_attandence_data);

        // Type-1 users with role 1 or 3 see curriculum, leave, publish-notify and classroom. Other
        // type-1 roles see warning in place of publish-notify. Users of any other type see
        // real-time, history, publish-notify and classroom. Listeners are attached to all seven
        // icons, so the hidden ones simply cannot be tapped.
        int type = AppConstants.currentUser.getType();
        if (type == 1) {
            if (AppConstants.currentUser.getRole() != 1 && AppConstants.currentUser.getRole() != 3) {
                myCurriculumIcon.setVisibility(View.VISIBLE);
                leaveIcon.setVisibility(View.VISIBLE);
                warningIcon.setVisibility(View.VISIBLE);
                classroomIcon.setVisibility(View.VISIBLE);
                publishNotifyIcon.setVisibility(View.GONE);
            } else {
                myCurriculumIcon.setVisibility(View.VISIBLE);
                leaveIcon.setVisibility(View.VISIBLE);
                publishNotifyIcon.setVisibility(View.VISIBLE);
                classroomIcon.setVisibility(View.VISIBLE);
                warningIcon.setVisibility(View.GONE);
            }
            realTimeIcon.setVisibility(View.GONE);
            historyIcon.setVisibility(View.GONE);
        } else {
            realTimeIcon.setVisibility(View.VISIBLE);
            historyIcon.setVisibility(View.VISIBLE);
            publishNotifyIcon.setVisibility(View.VISIBLE);
            classroomIcon.setVisibility(View.VISIBLE);
            warningIcon.setVisibility(View.GONE);
            myCurriculumIcon.setVisibility(View.GONE);
            leaveIcon.setVisibility(View.GONE);
        }
        myCurriculumIcon.setOnClickListener(this);
        leaveIcon.setOnClickListener(this);
        publishNotifyIcon.setOnClickListener(this);
        classroomIcon.setOnClickListener(this);
        warningIcon.setOnClickListener(this);
        realTimeIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        // This needs messageAdapter to be assigned already, which is why setupMessages creates the
        // adapter before calling initHeader.
        messageAdapter.addHeaderView(header);
    }


    private void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is passed straight to getItem. The adapter maps positions around the
                // header.
                Bundle bundle = new Bundle();
                Message message = messageAdapter.getItem(position);
                bundle.putLong("id", message.getId());
                // Slots with no server message have id <= 0. Among them only type 5 opens a
                // screen, and tapping the other placeholders does nothing.
                if (message.getId() <= 0) {
                    switch (message.getType()) {
                        case 5:
                            switchToActivity(WarningActivity.class);
                            break;
                    }
                } else {
                    switch (message.getType()) {
                        // Types 2 and 6 open the detail screen with isAffiche false, and type 4
                        // opens it with isAffiche true. All three reuse the id already put in the
                        // bundle.
                        case 2://班级通知
                        case 6:
                            bundle.putBoolean("isAffiche", false);
                            switchToActivity(AfficheDetailsActivity.class, bundle);
                            break;
                        case 4://系统公告
                            bundle.putBoolean("isAffiche", true);
                            switchToActivity(AfficheDetailsActivity.class, bundle);
                            break;
                        case 5:
                            switchToActivity(WarningActivity.class);
                            break;
                        // Type 7 opens leave details with isApproved true, using the message id
                        // from the bundle.
                        case 7:
                            bundle.putBoolean("isApproved", true);
                            switchToActivity(LeaveDetailsActivity.class, bundle);
                            break;
                        default:
                            // Covers types 1, 3 and any other type. A message with an attached
                            // leave whose id is positive opens that leave's details; otherwise the
                            // personal reminder screen opens for a result with request code 1.
                            if (message.getLeave() == null || message.getLeave().getId() <= 0) {
                                switchToActivityForResult(PersonalReminderActivity.class, new Bundle(), 1);
                            } else {
                                Bundle b = new Bundle();
                                b.putLong("id", message.getLeave().getId());
                                switchToActivity(LeaveDetailsActivity.class, b);
                            }
                            break;
                    }
                }
            }
        });

        // Only the view ids in the trailing array are wired to this listener, so the switch sees
        // only the "more" view.
        messageAdapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View childView, int position) {
                switch (childView.getId()) {
                    case R.id.tv_item_home_more://更多
                        // Placeholders also carry a type, so "more" works before any message has
                        // loaded.
                        int type = messageAdapter.getItem(position).getType();
                        switch (type) {
                            case 2://班级通知
                            case 6:
                                switchToActivity(ClassNotifyActivity.class);
                                break;
                            case 4://系统公告
                                switchToActivity(AfficheActivity.class);
                                break;
                            case 5:
                                switchToActivity(WarningActivity.class);
                                break;
                            default:
                                switchToActivityForResult(PersonalReminderActivity.class, new Bundle(), 1);
                                break;
                        }
                        break;
                }
            }
        }, new int[]{R.id.tv_item_home_more});
    }

    /**
     * 绑定课程
     */
    private void bindCurriculum(final Curriculum curriculum) {
        // Stored so onClick can later check the lesson window for the real-time icon.
        currentCurriculum = curriculum;
        final List<com.gartenix.business.model.Class> classes = curriculum.getClasses();
        if (classes != null && classes.size() > 0) {
            // Copies the first class's counters onto the lesson, so the counters at the end of
            // this method show class 0's figures. When there is more than one class, those
            // counters sit in attendanceDataLayout, which the per-class branch below hides.
            curriculum.setStatAbsenteeism(classes.get(0).getStatAbsenteeism());
            curriculum.setStatLate(classes.get(0).getStatLate());
            curriculum.setStatLeaveEarly(classes.get(0).getStatLeaveEarly());
            curriculum.setStatLeave(classes.get(0).getStatLeave());
            curriculum.setStatWaitSign(classes.get(0).getStatWaitSign());
            curriculum.setTotalStudent(classes.get(0).getTotalStudent());
            curriculum.setStatNormal(classes.get(0).getStatNormal());
        }
        // For user types 2, 5, 6 and 8 the manual-attendance label is replaced. Other types keep
        // the layout's text.
        switch (AppConstants.currentUser.getType()) {
            case 2:
            case 5:
            case 6:
            case 8:
                manualAttendanceText.setText("考勤确认");
                break;
            default:
                break;
        }
        // The listener is replaced on every bind. It signs in the first class, or falls back to
        // the lesson's own id when there are no classes.
        manualAttendanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long classId = 0;
                if (classes != null && classes.size() > 0) {
                    classId = classes.get(0).getId();
                } else {
                    classId = curriculum.getId();
                }
                manualSignIn(curriculum, classId);
            }
        });

        int type = AppConstants.currentUser.getType();
        // Users in group B never see the class-index grid. With two or more classes, a per-class
        // list replaces the aggregate counters, and tapping a row starts manual sign-in for that
        // row's class id.
        if (WeekFormatter.matchesGroupB(type)) {
            emptyClassIndexText.setVisibility(View.GONE);
            classIndexRecycler.setVisibility(View.GONE);
            if (classes != null && classes.size() > 1) {//只显示多班级考勤
                attendanceDataLayout.setVisibility(View.GONE);
                multiClassRecycler.setVisibility(View.VISIBLE);
                multiClassRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                final MultiClassAdapter multiClassAdapter = new MultiClassAdapter(getActivity(), classes);
                multiClassRecycler.setAdapter(multiClassAdapter);
                multiClassAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        long classId = classes.get(position).getId();
                        manualSignIn(curriculum, classId);
                    }
                });
            } else {
                multiClassRecycler.setVisibility(View.GONE);
                attendanceDataLayout.setVisibility(View.VISIBLE);
            }
            classIndexRecycler.setVisibility(View.GONE);
        } else if (AppConstants.currentUser.getRole() == 1) {
            attendanceOfficerText.setText("");
            attendanceDataLayout.setVisibility(View.VISIBLE);
            emptyClassIndexText.setVisibility(View.GONE);
            classIndexRecycler.setVisibility(View.GONE);
            multiClassRecycler.setVisibility(View.GONE);
        } else {
            multiClassRecycler.setVisibility(View.GONE);
            attendanceDataLayout.setVisibility(View.GONE);
            // Only type-1 users with a non-empty index list get the grid. Everyone else in this
            // branch sees the empty-index text instead.
            if (type == 1 && curriculum.getClassIndexs() != null && curriculum.getClassIndexs().size() > 0) {
                emptyClassIndexText.setVisibility(View.GONE);
                classIndexRecycler.setVisibility(View.VISIBLE);
                ClassIndexAdapter2 classIndexAdapter;
                classIndexAdapter = new ClassIndexAdapter2(getActivity(), curriculum.getClassIndexs());
                // The column count is the number of indexes capped at GRID_SPAN_COUNT, so 3
                // indexes give 3 columns and 7 give 4.
                int spanCount = curriculum.getClassIndexs().size();
                classIndexRecycler.setLayoutManager(new GridLayoutManager(getActivity(),
                        spanCount >= GRID_SPAN_COUNT ? GRID_SPAN_COUNT : spanCount));
                classIndexRecycler.setAdapter(classIndexAdapter);
            } else {
                emptyClassIndexText.setVisibility(View.VISIBLE);
                classIndexRecycler.setVisibility(View.GONE);

            }
        }
        attendanceLayout.setVisibility(View.VISIBLE);
        weekText.setText(DateUtils.formatWeek(curriculum.getWeek()));
        // Indexes 3 and 4 render as "3-4节", using the first and last entries only. A single index
        // 3 renders as "3节", and an empty list gives an empty label. A null list leaves the
        // previous label in place.
        if (curriculum.getClassIndexs() != null) {
            StringBuffer temp = new StringBuffer();
            if (curriculum.getClassIndexs().size() > 1) {
                temp.append(curriculum.getClassIndexs().get(0).getIndex()).append("-").append(curriculum.getClassIndexs().get(curriculum.getClassIndexs().size() - 1).getIndex()).append("节");
            } else if (curriculum.getClassIndexs().size() > 0) {
                temp.append(curriculum.getClassIndexs().get(0).getIndex()).append("节");
            }
            classIndexText.setText(temp.toString());
        }

        // isInClass is true from five minutes before start until the end time. Example: start
        // 10:00, end 10:45, now 9:57 gives startDiff 3 min (< 5) and endDiff 48 min (> 0), so it
        // is true. At 9:50, startDiff is 10 min and it is false. With an empty start time it stays
        // false.
        boolean isInClass = false;
        if (!TextUtils.isEmpty(curriculum.getStartTime())) {
            Date startClass = DensityUtil.parseDate(curriculum.getStartTime());//课程开始时间
            Date endClass = DensityUtil.parseDate(curriculum.getEndTime());//课程结束时间
            long startDiff = startClass.getTime() - System.currentTimeMillis();
            long endDiff = endClass.getTime() - System.currentTimeMillis();
            isInClass = startDiff < OFFSET_START_TIME && endDiff > 0;//是否在课前5分钟到课后时间
        }
        if (isInClass == true) {
            // While the lesson is current, type-1 users get an officer label chosen by lesson type
            // 2, and only role 1 sees the manual button. Other users see the button unless there
            // are several classes, in which case the per-class rows are the entry point.
            if (type == 1) {
                if (curriculum.getAttendanceOfficer() != null) {
                    String name = curriculum.getAttendanceOfficer().getName();
                    if (name == null)
                        name = "";
                    if (curriculum.getType() == 2) {
                        attendanceOfficerText.setText("考勤员：" + name);
                    } else {
                        attendanceOfficerText.setText("考勤干部：" + name);
                    }
                    if (AppConstants.currentUser.getRole() == 1) {
                        manualAttendanceText.setVisibility(View.VISIBLE);
                    } else {
                        manualAttendanceText.setVisibility(View.GONE);
                    }
                }
            } else {
                if (classes != null && classes.size() > 1) {
                    manualAttendanceText.setVisibility(View.GONE);
                } else {
                    manualAttendanceText.setVisibility(View.VISIBLE);
                }
            }
            // Lesson type 2 gets one fixed suffix. Any other type shows its class index in the
            // suffix instead.
            currentLessonText.setText("当前课");
            if (curriculum.getType() == 2) {
                currentLessonText.append("(选修)");
            } else {
                currentLessonText.append("(第" + curriculum.getClassIndex() + "节)");
            }
        } else {
            manualAttendanceText.setVisibility(View.GONE);
            currentLessonText.setText("下次课");
            if (attendanceDataLayout.getVisibility() == View.VISIBLE) {
                if (classes != null && classes.size() > 1) {
                    emptyClassIndexText.setVisibility(View.GONE);
                } else {
                    emptyClassIndexText.setVisibility(View.VISIBLE);
                }
            } else {
                emptyClassIndexText.setVisibility(View.GONE);
            }
            // With several classes the officer label is cleared. Otherwise its prefix depends on
            // whether the lesson type is 2.
            if (curriculum.getAttendanceOfficer() != null) {//考勤确认人
                String name = curriculum.getAttendanceOfficer().getName();
                if (name == null)
                    name = "";
                if (classes != null && classes.size() > 1) {
                    attendanceOfficerText.setText("");
                } else if (curriculum.getType() == 2) {
                    attendanceOfficerText.setText("考勤员：" + name);
                } else {
                    attendanceOfficerText.setText("考勤干部：" + name);
                }
            }
            attendanceDataLayout.setVisibility(View.GONE);
        }
        // The counters are filled even when their layout is hidden, so they are ready if the
        // layout becomes visible.
        leaveCountText.setText(String.valueOf(curriculum.getStatLeave()));//请假
        leaveEarlyCountText.setText(String.valueOf(curriculum.getStatLeaveEarly()));//早退
        absenteeismCountText.setText(String.valueOf(curriculum.getStatAbsenteeism()));//旷课
        lateCountText.setText(String.valueOf(curriculum.getStatLate()));//迟到
        // Present is normal plus late, so 30 normal and 2 late show 32.
        realToCountText.setText(String.valueOf(curriculum.getStatNormal() + curriculum.getStatLate()));//实到
        totalStudentText.setText(String.valueOf(curriculum.getTotalStudent()));//应到
        classroomText.setText(curriculum.getTeacher() + "  " + curriculum.getClassroom());
        titleText.setText(curriculum.getSubjectName());
    }

    /**
     * 弹出手动考勤界面
     *
     * @param curriculum
     * @param classId
     */
    private void manualSignIn(Curriculum curriculum, long classId) {
        // The bundle always carries TYPE 1. curriculumId holds the class id chosen by the caller,
        // which is not necessarily the lesson id.
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 1);
        long subjectId = 0;
        String endTime = "";
        if (curriculum != null) {
            subjectId = curriculum.getSubjectId();
            endTime = curriculum.getEndTime();
        }
        // An empty or unparsable end time skips this check. With an end at 10:45, a tap at 10:52
        // gives endDiff of -7 min, below -5 min, so a toast is shown and nothing opens. A tap at
        // 10:48 gives -3 min and proceeds.
        if (!TextUtils.isEmpty(endTime)) {
            Date endClass = DensityUtil.parseDate(endTime);
            if (endClass != null) {
                long endDiff = endClass.getTime() - System.currentTimeMillis();
                // 课程结束超过 5 分钟后不允许手动考勤
                if (endDiff < -OFFSET_END_TIME) {
                    ToastUtils2.show(getActivity(), "课已经上完了，不能手动考勤");
                    return;
                }
            }
        }
        bundle.putString("endTime", endTime);
        bundle.putLong("curriculumId", classId);
        bundle.putLong("subjectId", subjectId);
        switchToActivity(ManualSignInActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        int type = AppConstants.currentUser.getType();
        switch (v.getId()) {
            case R.id.iv_home_header_my_curriculum://我的课表
                bundle.putSerializable("user", AppConstants.currentUser);
                switchToActivity(UserAttendanceDetailsActivity.class, bundle);
                break;
            case R.id.iv_home_header_leave://个人请假
                switchToActivity(LeaveApplyActivity.class);
                break;
            case R.id.iv_home_header_wanning://我的预警
                switchToActivity(WarningActivity.class);
                break;
            case R.id.iv_home_header_real_time://实时考勤
                // Group A opens the leader list and group C the instructor list, both with
                // TYPE_REALTIME. Type 2 depends on the current lesson. Any other type that reaches
                // this branch does nothing.
                bundle.putInt("type", RealtimeListLeaderActivity.TYPE_REALTIME);
                if (WeekFormatter.matchesGroupA(type)) {
                    switchToActivity(RealtimeListLeaderActivity.class, bundle);
                } else if (WeekFormatter.matchesGroupC(type)) {
                    switchToActivity(RealtimeListInstructorActivity.class, bundle);
                } else if (type == 2) {
                    if (currentCurriculum != null) {
                        // The window is recomputed at tap time with the same rule as
                        // bindCurriculum, because the lesson may have started or ended since it
                        // was bound.
                        boolean isInClass = false;
                        if (!TextUtils.isEmpty(currentCurriculum.getStartTime())) {
                            Date startClass = DensityUtil.parseDate(currentCurriculum.getStartTime());//课程开始时间
                            Date endClass = DensityUtil.parseDate(currentCurriculum.getEndTime());//课程结束时间
                            long startDiff = startClass.getTime() - System.currentTimeMillis();
                            long endDiff = endClass.getTime() - System.currentTimeMillis();
                            isInClass = startDiff < OFFSET_START_TIME && endDiff > 0;//是否在课前5分钟到课后时间
                        }
                        if (isInClass) {
                            // A current lesson with several classes opens the instructor list. A
                            // single class or no classes opens the details screen directly.
                            if (currentCurriculum.getClasses() != null && currentCurriculum.getClasses().size() > 1) {
                                switchToActivity(RealtimeListInstructorActivity.class, bundle);
                            } else {
                                //实时考勤
                                switchToActivity(RealTimeDetailsActivity.class, bundle);
                            }
                        } else {
                            ToastUtils2.show(getActivity(), "暂时没有实时课程");
                        }
                    } else {
                        ToastUtils2.show(getActivity(), "暂时没有实时课程");
                    }
                }
                break;
            case R.id.iv_home_header_history://历史考勤
                // History uses the same grouping as real-time: group A, then group C, then type 2.
                // Other types do nothing.
                bundle.putInt("type", RealtimeListLeaderActivity.TYPE_HISTORY);
                if (WeekFormatter.matchesGroupA(type)) {
                    switchToActivity(LeaderAttendanceActivity.class);
                } else if (WeekFormatter.matchesGroupC(type)) {
                    switchToActivity(InstructorAttendaceActivity.class);
                } else if (type == 2)
                    switchToActivity(TeacherAttendaceActivity.class);
                break;
            case R.id.iv_home_header_publish_notify://发布通知
                switchToActivity(PublishNotityActivity.class);
                break;
            case R.id.iv_home_header_classroom://空教室
                switchToActivity(EmptyClassroomActivity.class);
                break;
        }
    }

    public void requestAttendanceDetails() {
        // Users of type 1 request action THREE, and all others request TWO. The response goes to
        // getAttendanceDetails.
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setNamespace("AttendanceDetails");
        if (AppConstants.currentUser.getType() != 1) {
            requestQuery.setAction(QueryAction.TWO);
        } else {
            requestQuery.setAction(QueryAction.THREE);
        }
        MApplication.dataManager.send(requestQuery, new ResponseCallback<CurriculumResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(CurriculumResponseQuery responseQuery, int requestId) {
                super.onSuccess(responseQuery, requestId);
                getAttendanceDetails(responseQuery, requestId);
            }

            // onFailure does nothing, so the card keeps whatever the last successful bind showed.
            @Override
            public void onFailure(String message, int code, int requestId) {

            }
        });
    }

    public void getAttendanceDetails(CurriculumResponseQuery responseQuery, int requestId) {
        // A non-elective lesson is preferred over the elective one. When neither is present or the
        // status is non-zero, the card is hidden and currentCurriculum is cleared, so the
        // real-time icon then shows the no-lesson toast for type-2 users.
        if (responseQuery.getStatus() == 0) {//一切操作成功
            Curriculum curriculum = responseQuery.getCurriculum();
            Curriculum curriculumElective = responseQuery.getElectiveCurriculum();
            if (curriculum != null) {
                bindCurriculum(curriculum);
            } else if (curriculumElective != null) {
                bindCurriculum(curriculumElective);
            } else {
                attendanceLayout.setVisibility(View.GONE);
                currentCurriculum = null;
            }
        } else {
            attendanceLayout.setVisibility(View.GONE);
            currentCurriculum = null;
        }
    }

    public void requestAdList() {
        // The school id is set only when the user and school are present. Otherwise the query is
        // sent without it.
        AdListRequestQuery query = new AdListRequestQuery();
        query.setNamespace("AdList");//轮播图请求
        if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null)
            query.setSchoolId(AppConstants.currentUser.getSchool().getId());

        // Both cached and fresh responses go to handleAdList, so the carousel can be set twice per
        // refresh.
        MApplication.dataManager.send(query, new ResponseCallback<AdListResponseQuery>(getActivity(), false) {

            @Override
            public void onSuccess(AdListResponseQuery responseQuery, int requestId) {
                super.onSuccess(responseQuery, requestId);
                handleAdList(responseQuery);
            }

            @Override
            public void onCache(AdListResponseQuery responseQuery, int requestId) {
                super.onCache(responseQuery, requestId);
                handleAdList(responseQuery);
            }
        });
    }

    private void handleAdList(AdListResponseQuery responseQuery) {
        // A response with non-zero status or null ads leaves the carousel as it was. The other
        // arguments to setAds are fixed values.
        if (responseQuery.getStatus() == 0) {//获取成功
            final ArrayList<Ad> ads = responseQuery.getAds();
            if (ads != null) {
                adLayout.setAds(MIN_VISIBLE_ITEMS, true, ads, 0.535);
            }
        }
    }

    public void requestLatesMessagetListRequest() {
        // The request is skipped when the fragment has no activity, since the callback is built
        // with getActivity().
        if (getActivity() != null) {
            ListRequestQuery query = new ListRequestQuery();
            query.setNamespace("LatesMessagetList");
            MApplication.dataManager.send(query, new ResponseCallback<MessageListResponseQuery>(getActivity(), progressDialog) {
                @Override
                public void onSuccess(MessageListResponseQuery responseQuery, int requestId) {
                    super.onSuccess(responseQuery, requestId);
                    handleMessages(responseQuery);
                }

                @Override
                public void onCache(MessageListResponseQuery responseQuery, int requestId) {
                    super.onCache(responseQuery, requestId);
                    handleMessages(responseQuery);
                }

                @Override
                public void onFinish(int requestId) {
                    super.onFinish(requestId);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Sums unread counts over every message with a positive number except type 7, and writes each
     * message into its slot by type. When two messages map to the same slot, as types 1 and 3 both
     * do, the later one wins. Example: type 2 with 3 unread, type 4 with 1 and type 7 with 2 give
     * totalUnRead 4, replace slots 1 and 2, and set the approval count to 2.
     */
    private void handleMessages(MessageListResponseQuery responseQuery) {
        if (responseQuery.getStatus() == 0) {//一切操作成功
            List<Message> newMessages = responseQuery.getMessages();
            if (newMessages != null) {
                int totalUnRead = 0;
                for (Message message : newMessages) {
                    int type = message.getType();
                    if (message.getNumber() > 0 && type != 7) {
                        totalUnRead += message.getNumber();
                    }
                    if (type == 1 || type == 3) {
                        messages.set(0, message);
                    } else if (type == 2 || type == 6) {
                        messages.set(1, message);
                    } else if (type == 4) {
                        messages.set(2, message);
                    } else if (type == 5) {
                        // Writes slot 3 only for users who received the fourth slot in
                        // setupMessages, which keeps the index inside the list.
                        if (AppConstants.currentUser.getType() != 2 && AppConstants.currentUser.getType() != 4 && AppConstants.currentUser.getType() != 6 && messages.size() > 3)
                            messages.set(3, message);
                    } else if (type == 7) {
                        ((MainStudentActivity) getActivity()).approveUnRead = message.getNumber();
                        ((MainStudentActivity) getActivity()).setMsgUnread(3, message.getNumber());
                        // Type 7 never gets a slot. It updates the host activity's approval
                        // counters and broadcasts ACTION_REFRESH_COURSE_APPROVE instead.
                        getActivity().sendBroadcast(new Intent(AppConstants.IntentActions.ACTION_REFRESH_COURSE_APPROVE));
                    }
                }
                // The same list object is handed back to the adapter after its slots were replaced
                // in place, and the total is shown as unread count 0 on the host activity.
                messageAdapter.setData(messages);
                ((MainStudentActivity) getActivity()).setMsgUnread(0, totalUnRead);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ads, messages and settings are always requested. Attendance is requested only when a
        // user exists and its type is not 3, 4 or 7.
        requestAdList();
        if (AppConstants.currentUser != null) {
            int type = AppConstants.currentUser.getType();
            if (type != 3 && type != 4 && type != 7) {
                requestAttendanceDetails();
            }
        }
        requestLatesMessagetListRequest();
        requestSettings();
    }

    private void requestSettings() {
        // Sent without a progress dialog, and the school id is added only when the user and school
        // exist.
        Submit2RequestQuery query = new Submit2RequestQuery();
        query.setNamespace("Setting");
        if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null)
            query.setSchoolId(AppConstants.currentUser.getSchool().getId());
        MApplication.dataManager.send(query, new ResponseCallback<SettingReponseQuery>(getActivity(), false) {

            @Override
            public void onSuccess(SettingReponseQuery responseQuery, int requestId) {
                super.onSuccess(responseQuery, requestId);
                handleSetting(responseQuery);
            }

            @Override
            public void onCache(SettingReponseQuery responseQuery, int requestId) {
                super.onCache(responseQuery, requestId);
                handleSetting(responseQuery);
            }
        });
    }

    private void handleSetting(SettingReponseQuery responseQuery) {
        // The status is not checked, so any cached or fresh response replaces the global setting
        // and is saved as a string under the key "setting".
        AppConstants.settingResponse = responseQuery;
        DensityUtil.putString(getActivity(), "setting", responseQuery.toString());
    }


    /**
     * One row per class, showing a possibly shortened name and its expected and present counts.
     * itemWidth is half of the screen width minus DensityUtil.dip2px(40). For example, a width of
     * 1080 with dip2px returning 120 gives (1080 - 120) >> 1 = 480.
     */
    class MultiClassAdapter extends BaseRecyclerAdapter<com.gartenix.business.model.Class> {

        int itemWidth;

        public MultiClassAdapter(Context context, List<com.gartenix.business.model.Class> datas) {
            super(context, datas);
            int mScrennWidth = DensityUtil.getScreenWidth(context);
            itemWidth = (mScrennWidth - DensityUtil.dip2px(context, 40.0F)) >> 1;
        }

        @Override
        public void convert(RecyclerViewHolder holder, com.gartenix.business.model.Class item, int position) {
            TextView textView = holder.getView(R.id.tv_item_class_name);
            TextView contentTv = holder.getView(R.id.tv_item_content);
            StringBuffer nameBuffer = new StringBuffer();
            String className = item.getName();
            // When the full name measures at least itemWidth, the row shows the first five
            // characters, "..." and the last five characters.
            if (measureTextWidth(textView.getTextSize(), className) >= itemWidth) {
                nameBuffer.append(className.substring(0, 5)).append("...").append(className.substring(className.length() - 5));
            } else {
                nameBuffer.append(className);
            }
            textView.setText(nameBuffer.toString());
            // Present is normal plus late, matching the counter in bindCurriculum.
            int realTo = item.getStatNormal() + item.getStatLate();
            contentTv.setText("应到" + item.getTotalStudent() + "人 实到" + realTo + "人");
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_home_header_muti_class;
        }

        /**
         * 获取指定字符串的宽度
         *
         * @param textSize 字号
         * @param str      字符串
         */
        public int measureTextWidth(float textSize, String str) {
            // Uses a fresh Paint that has only the text size set and sums the rounded-up width of
            // each character. Widths 10.2 and 10.7 give 11 + 11 = 22. A null or empty string gives
            // 0.
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            int iRet = 0;
            if (str != null && str.length() > 0) {
                int len = str.length();
                float[] widths = new float[len];
                paint.getTextWidths(str, widths);
                for (int j = 0; j < len; j++) {
                    iRet += (int) Math.ceil(widths[j]);
                }
            }
            return iRet;
        }
    }


}
