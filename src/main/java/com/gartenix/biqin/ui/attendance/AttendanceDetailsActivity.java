/*
 * Shows who missed, came late, left early or took leave for one class session. onCreate reads the
 * session's identifiers from the intent bundle, builds four five-column grids, each with its own
 * adapter, and calls loadAttendance. loadAttendance sends one list request. On success,
 * showAttendance fills the header texts and passes the students to distributeStudents. That method
 * sorts them into four lists by status, updates the counters and empty hints, and pushes each list
 * to its adapter. A swipe-to-refresh reruns the same request, and the refresh spinner is stopped
 * when the request finishes.
 */
package com.gartenix.biqin.ui.attendance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Student;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ClassmateSectionAttendanceListQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;

@ContentView(R.layout.activity_attendance_details)
public class AttendanceDetailsActivity extends BaseActivity {

    /**
     * Read with a default of true, so a caller that omits this key gets the close button shown.
     */
    public static final String KEY_IS_MULTILEVEL = "isMultilevel"; // 是否启用多层模式
    /**
     * Key of a long id; when the value read is above 0 it alone selects the session, otherwise
     * squad, section and time do.
     */
    public static final String KEY_CURRICULUM_ID = "curriculumId"; // 课程ID

	@Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.tv_realtime_details_subjectname)
    private TextView subjectNameText;
    @Resource(R.id.tv_realtime_details_class)
    private TextView classNameText;
    @Resource(R.id.tv_realtime_details_teacher)
    private TextView teacherNameText;
    @Resource(R.id.tv_realtime_details_classroom)
    private TextView classroomNameText;
    @Resource(R.id.tv_realtime_details_class_index)
    private TextView classIndexText;

    /**
     * Each empty hint is shown when its category has no students and hidden otherwise, all decided
     * in distributeStudents.
     */
    @Resource(R.id.tv_empty_absenteeism)
    private TextView emptyAbsenteeismText;
    @Resource(R.id.tv_empty_late)
    private TextView emptyLateText;
    @Resource(R.id.tv_empty_leave)
    private TextView emptyLeaveText;
    @Resource(R.id.tv_empty_leave_early)
    private TextView emptyLeaveEarlyText;

    @Resource(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counters rewritten on every load as label plus count plus 人, e.g. 迟到3人 for three late
     * students.
     */
    @Resource(R.id.tv_realtime_absenteeism)
    private TextView textAbsenteeism;
    @Resource(R.id.tv_realtime_late)
    private TextView textLate;
    @Resource(R.id.tv_realtime_leave)
    private TextView textLeave;
    @Resource(R.id.tv_realtime_leave_early)
    private TextView textLeaveEarly;


    /**
     * Shown or hidden once in onCreate from KEY_IS_MULTILEVEL; its click finishes with RESULT_OK.
     */
    @Resource(R.id.ibtn_close)
    private View closeButton;

    @Resource(R.id.recycler_absenteeism)
    private RecyclerView absenteeismRecycler;
    @Resource(R.id.recycler_late)
    private RecyclerView lateRecycler;
    @Resource(R.id.recycler_leave)
    private RecyclerView leaveRecycler;
    @Resource(R.id.recycler_leave_early)
    private RecyclerView recyclerLeaveEarly;


    /**
     * Backing lists reused across loads: distributeStudents clears and refills them, and each
     * adapter is handed its list after every fill.
     */
    private List<Student> absenteeismStudents;
    private List<Student> lateStudents;
    private List<Student> leaveStudents;
    private List<Student> leaveEarlyStudents;
    private AttendanceDetailsAdapter absenteeismAdapter;
    private AttendanceDetailsAdapter lateAdapter;
    private AttendanceDetailsAdapter leaveAdapter;
    private AttendanceDetailsAdapter leaveEarlyAdapter;

    /**
     * Session filter values from the intent; time, squadId and section are sent only when
     * curriculumId is not above 0, and section is also shown in the header.
     */
    private String time;
    private long squadId; // 班级ID
    private int section; //节次
    private long curriculumId; // 课程ID

    /**
     * Lets the base class see the click first, then returns RESULT_OK to the caller before
     * finishing when the close button was tapped.
     */
    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.ibtn_close: // 关闭
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar may be absent from the layout; the title is set only when it exists.
        if (null != toolbar) {
            setToolBar(toolbar);
            setTitle("上课情况");
        }

        // Lists and adapters must exist before loadAttendance runs, since a response feeds them
        // through distributeStudents.
        absenteeismStudents = new ArrayList<>();
        lateStudents = new ArrayList<>();
        leaveStudents = new ArrayList<>();
        leaveEarlyStudents = new ArrayList<>();
        absenteeismAdapter = new AttendanceDetailsAdapter(this);
        lateAdapter = new AttendanceDetailsAdapter(this);
        leaveAdapter = new AttendanceDetailsAdapter(this);
        leaveEarlyAdapter = new AttendanceDetailsAdapter(this);
        // Each grid shows five avatars per row.
        absenteeismRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        absenteeismRecycler.setAdapter(absenteeismAdapter);
        lateRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        lateRecycler.setAdapter(lateAdapter);
        leaveRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        leaveRecycler.setAdapter(leaveAdapter);
        recyclerLeaveEarly.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerLeaveEarly.setAdapter(leaveEarlyAdapter);

        // Pulling down reloads the whole session; onFinish of the request turns the spinner off
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadAttendance();
            }
        });

        // 接受Intent数据
        Bundle bundle = getIntentBundle();
        // Bundle getters give 0 or null for missing keys, so an absent curriculum id falls back to
        // the squad, section and time filter.
        squadId = bundle.getLong("id");
        curriculumId = bundle.getLong(KEY_CURRICULUM_ID);
        section = bundle.getInt("section");
        time = bundle.getString("time");

        // Default true: only an explicit false hides the close button.
        if (bundle.getBoolean(KEY_IS_MULTILEVEL, true)) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        loadAttendance();
    }

    /**
     * Rebuilds the four category lists from one response. Example: statuses 1, 2, 2, 4 and 5 give
     * 旷课1人, 迟到2人, 请假1人 and 早退0人, with only the 早退 empty hint shown; status 5 matches no case and
     * the student appears in no list.
     */
    private void distributeStudents(List<Student> students) {
        // Clearing first keeps a refresh from adding the same students twice.
        absenteeismStudents.clear();
        lateStudents.clear();
        leaveStudents.clear();
        leaveEarlyStudents.clear();

        // 状态：1旷课，2迟到，3早退，4请假
        for (Student s : students) {
            switch (s.getStatus()) {
                case 1:
                    absenteeismStudents.add(s);
                    break;
                case 2:
                    lateStudents.add(s);
                    break;
                case 3:
                    leaveEarlyStudents.add(s);
                    break;
                case 4:
                    leaveStudents.add(s);
                    break;
                default:
                    break;
            }
        }

        textAbsenteeism.setText("旷课"
                + String.valueOf(absenteeismStudents.size()) + "人");
        textLate.setText("迟到"
                + String.valueOf(lateStudents.size()) + "人");
        textLeave.setText("请假"
                + String.valueOf(leaveStudents.size()) + "人");
        textLeaveEarly.setText("早退"
                + String.valueOf(leaveEarlyStudents.size()) + "人");
        // 没有学生时显示空提示，否则隐藏
        if (absenteeismStudents.size() == 0) {
            emptyAbsenteeismText.setVisibility(View.VISIBLE);
        } else {
            emptyAbsenteeismText.setVisibility(View.GONE);
        }
        if (lateStudents.size() == 0) {
            emptyLateText.setVisibility(View.VISIBLE);
        } else {
            emptyLateText.setVisibility(View.GONE);
        }
        if (leaveStudents.size() == 0) {
            emptyLeaveText.setVisibility(View.VISIBLE);
        } else {
            emptyLeaveText.setVisibility(View.GONE);
        }
        if (leaveEarlyStudents.size() == 0) {
            emptyLeaveEarlyText.setVisibility(View.VISIBLE);
        } else {
            emptyLeaveEarlyText.setVisibility(View.GONE);
        }
        // Adapters are updated last, after the counters and empty hints already reflect the same
        // lists.
        leaveEarlyAdapter.setData(leaveEarlyStudents); // 早退列表
        absenteeismAdapter.setData(absenteeismStudents); // 旷课列表
        leaveAdapter.setData(leaveStudents); // 请假列表
        lateAdapter.setData(lateStudents); // 迟到列表
    }

    /**
     * 加载学生考勤列表
     */
    private void loadAttendance() {
        ListRequestQuery requestQuery = new ListRequestQuery();
        requestQuery.setNamespace("ClassmateSectionAttendanceList");
        Table table = requestQuery.getTable();
        //增大每页记录数，加载全部考勤记录
        table.setLimit(1000);
        Where where = new Where();
        // A positive curriculumId alone identifies the session; otherwise squad, section and time
        // together do. E.g. curriculumId 0 with squadId 12 and section 3 sends squadId 12, section
        // 3 and the time string.
        if (curriculumId > 0) { // 有此ID，优先使用
            where.setCurriculumId(curriculumId);
        } else {
            where.setSquadId(squadId);
            where.setSection(section);
            where.setTime(time);
        }

        table.setWhere(where);

        // The callback gets this activity and its progressDialog; onSuccess draws the response and
        // onFinish clears the swipe spinner so it does not stay up after a pull-to-refresh.
        MApplication.dataManager.request(requestQuery, new ResponseCallback<ClassmateSectionAttendanceListQuery>(this, progressDialog) {
            @Override
            public void onSuccess(ClassmateSectionAttendanceListQuery query, int flag) {
                // super.onSuccess runs first, then the response is drawn.
                super.onSuccess(query, flag);
                showAttendance(query);
            }

            @Override
            public void onFinish(int flag) {
                super.onFinish(flag);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 显示考勤
     */
    private void showAttendance(ClassmateSectionAttendanceListQuery query) {
        // Header texts come from the response, but the section number comes from the intent, e.g.
        // section 3 shows 第3节; the students are then split by status.
        String squad = query.getSquadName();
        String name = query.getSubjectName();
        String teacher = query.getTeacherName();
        String classroom = query.getClassroomName();
        List<Student> students = query.getStudents();

        subjectNameText.setText(name);
        classNameText.setText(squad);
        teacherNameText.setText(teacher);
        classroomNameText.setText(classroom);
        classIndexText.setText("第" + section + "节");

        distributeStudents(students);
    }

    /**
     * Grid cell for one student showing name and avatar; rows arrive through setData from
     * distributeStudents, so only the single-argument constructor is used here.
     */
    class AttendanceDetailsAdapter extends BaseRecyclerAdapter<Student> {

        public AttendanceDetailsAdapter(Context context) {
            super(context);
        }

        public AttendanceDetailsAdapter(Context context, List<Student> list) {
            super(context, list);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Student item, int position) {
            TextView nameText = holder.getView(R.id.tv_realtime_details_name);
            ImageView imageView = holder.getView(R.id.iv_realtime_details_avatar);
            nameText.setText(item.getName());

            // Avatar URL is the upload base plus the student's image path; the placeholder shows
            // until the image loads.
            Glide.with(context)
                    .load(ApiConfig.uploadUrl + item.getImagePath())
                    .placeholder(R.drawable.my_img_user)
                    .into(imageView);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_realtime_details;
        }
    }
}
