/*
 * Shows live attendance for one class session. onCreate reads the class id (key "id") and the
 * teacher id from the intent bundle, then calls loadAttendance. That request's reply fills the
 * header through showCurriculum, which then calls loadClassmates with the curriculum id. The
 * classmate reply goes to showUsers, which sorts the students by status into four grids. The
 * activity owns the four user lists and refills them on every classmate reply, and a
 * pull-to-refresh runs the whole chain again.
 */
package com.gartenix.biqin.ui.teacher;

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
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.AttendanceDetailsRequestQuery;
import com.gartenix.business.query.CurriculumResponseQuery;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;

/**
 * 实时上课情况
 *
 */
@ContentView(R.layout.activity_real_time_details)
public class RealTimeDetailsActivity extends BaseActivity {

    /**
     * Bundle key for the teacher id; the class id is read under the key "id".
     */
    public static final String KEY_TEACHER_ID = "teacherId";

    private static final int TYPE_ONE = 1;

    private static final int TYPE_TWO = 2;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * -1 means "not given". Bundle.getLong returns 0 when a key is absent, and loadAttendance only
     * sends ids above zero, so both cases leave the id out of the request.
     */
    private long classId = -1, teacherId = -1;

    @Resource(R.id.tv_realtime_details_subjectname)
    private TextView tvSubjectName;

    @Resource(R.id.tv_realtime_details_class)
    private TextView tvClass;

    @Resource(R.id.tv_realtime_details_teacher)
    private TextView tvTeacher;

    @Resource(R.id.tv_realtime_details_classroom)
    private TextView tvClassroom;

    @Resource(R.id.tv_realtime_details_class_index)
    private TextView tvClassIndex;

    @Resource(R.id.tv_empty_absenteeism)
    private TextView tvEmptyAbsenteeism;

    @Resource(R.id.tv_empty_late)
    private TextView tvEmptyLate;

    @Resource(R.id.tv_empty_leave)
    private TextView tvEmptyLeave;

    @Resource(R.id.tv_empty_leave_early)
    private TextView tvEmptyLeaveEarly;

    @Resource(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @Resource(R.id.recycler_absenteeism)
    private RecyclerView recyclerAbsenteeism;

    @Resource(R.id.recycler_late)
    private RecyclerView recyclerLate;

    @Resource(R.id.recycler_leave)
    private RecyclerView recyclerLeave;

    @Resource(R.id.recycler_leave_early)
    private RecyclerView recyclerLeaveEarly;

    @Resource(R.id.tv_realtime_absenteeism)
    private TextView tvAbsenteeism;
    @Resource(R.id.line_realtime_absenteeism)
    private View lineAbsenteeism;

    @Resource(R.id.tv_realtime_late)
    private TextView tvLate;
    @Resource(R.id.line_realtime_late)
    private View lineLate;

    @Resource(R.id.tv_realtime_leave)
    private TextView tvLeave;
    @Resource(R.id.line_realtime_leave)
    private View lineLeave;

    @Resource(R.id.tv_realtime_leave_early)
    private TextView tvLeaveEarly;
    @Resource(R.id.line_realtime_leave_early)
    private View lineLeaveEarly;


    /**
     * One adapter per status grid, each paired with the list of the same name below.
     */
    private UserAdapter absenteeismAdapter, lateAdapter, leaveAdapter, leaveEarlyAdapter;

    /**
     * Created in onCreate before any request is sent, so showUsers can clear them without a null
     * check; only showUsers fills them.
     */
    private List<User> absenteeismUsers, lateUsers, leaveUsers, leaveEarlyUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set only when the layout supplies a toolbar.
        if (toolbar != null) {
            setToolBar(toolbar);
            setTitle("实时上课情况");
        }

        absenteeismUsers = new ArrayList<>();
        lateUsers = new ArrayList<>();
        leaveUsers = new ArrayList<>();
        leaveEarlyUsers = new ArrayList<>();

        absenteeismAdapter = new UserAdapter(this);
        lateAdapter = new UserAdapter(this);
        leaveAdapter = new UserAdapter(this);
        leaveEarlyAdapter = new UserAdapter(this);

        // Each status grid shows five students per row.
        recyclerAbsenteeism.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerAbsenteeism.setAdapter(absenteeismAdapter);
        recyclerLate.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerLate.setAdapter(lateAdapter);
        recyclerLeave.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerLeave.setAdapter(leaveAdapter);
        recyclerLeaveEarly.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerLeaveEarly.setAdapter(leaveEarlyAdapter);

        // A swipe runs the full chain again: attendance details first, then classmates; the
        // spinner is stopped in loadAttendance's onFinish.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAttendance();
            }
        });



        // The bundle is used without a null check, so callers must always pass one.
        Bundle bundle = getIntentBundle();
        classId = bundle.getLong("id");
        teacherId = bundle.getLong(KEY_TEACHER_ID);
        // The first load comes after both ids are read, because loadAttendance reads the fields
        // when it builds the request.
        loadAttendance();

    }

    /**
     * Asks the ClassmateList namespace for students of this class with time type 1 and the given
     * curriculum id, and passes the reply to showUsers. Only showCurriculum calls it, so it runs
     * only after attendance details have arrived.
     */
    private void loadClassmates(long curriculumId) {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ClassmateList");
        query.setAction(QueryAction.TWO);
        Table table = query.getTable();

        Where where = new Where();
        where.setClassId(classId);
        where.setTimeType(1);
        where.setCurriculumId(curriculumId);
        table.setWhere(where);

        MApplication.dataManager.send(query, new ResponseCallback<UserListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserListResponseQuery responseQuery, int status) {
                super.onSuccess(responseQuery, status);
                showUsers(responseQuery);
            }
        }, 1);
    }

    /**
     * Clearing first makes each reply replace the grids rather than add to them. Statuses outside
     * 1 to 4 are dropped. Example: statuses [1,2,2,5] give one absentee, two late, and none on
     * leave or leaving early; the label reads "请假0人" and its empty text is shown. The list from
     * getUsers is iterated without a null check.
     */
    private void showUsers(UserListResponseQuery responseQuery) {
        absenteeismUsers.clear();
        lateUsers.clear();
        leaveUsers.clear();
        leaveEarlyUsers.clear();
        List<User> users = responseQuery.getUsers();
        // 按考勤状态分组：1旷课 2迟到 3早退 4请假
        for (User user : users) {
            switch (user.getStatus()) {
                case 1:
                    absenteeismUsers.add(user);
                    break;
                case 2:
                    lateUsers.add(user);
                    break;
                case 3:
                    leaveEarlyUsers.add(user);
                    break;
                case 4:
                    leaveUsers.add(user);
                    break;
                default:
                    break;
            }
        }

        // Counts come from the grouped list sizes, not from the stat fields copied onto the
        // curriculum in showCurriculum.
        tvAbsenteeism.setText("旷课" + absenteeismUsers.size() + "人");
        tvLate.setText("迟到" + lateUsers.size() + "人");
        tvLeave.setText("请假" + leaveUsers.size() + "人");
        tvLeaveEarly.setText("早退" + leaveEarlyUsers.size() + "人");

        // Each group's empty label is visible exactly when that group's list is empty.
        if (absenteeismUsers.size() == 0) {
            tvEmptyAbsenteeism.setVisibility(View.VISIBLE);
        } else {
            tvEmptyAbsenteeism.setVisibility(View.GONE);
        }
        if (lateUsers.size() == 0) {
            tvEmptyLate.setVisibility(View.VISIBLE);
        } else {
            tvEmptyLate.setVisibility(View.GONE);
        }
        if (leaveUsers.size() == 0) {
            tvEmptyLeave.setVisibility(View.VISIBLE);
        } else {
            tvEmptyLeave.setVisibility(View.GONE);
        }
        if (leaveEarlyUsers.size() == 0) {
            tvEmptyLeaveEarly.setVisibility(View.VISIBLE);
        } else {
            tvEmptyLeaveEarly.setVisibility(View.GONE);
        }

        // Adapters get their data only after all grouping is done, so each grid is set once per
        // reply.
        leaveEarlyAdapter.setData(leaveEarlyUsers);
        absenteeismAdapter.setData(absenteeismUsers);
        leaveAdapter.setData(leaveUsers);
        lateAdapter.setData(lateUsers);
    }


    /**
     * Builds the AttendanceDetails request, adding class and teacher ids only when they are
     * positive. A successful reply goes to showCurriculum, which triggers loadClassmates.
     */
    private void loadAttendance() {
        AttendanceDetailsRequestQuery requestQuery = new AttendanceDetailsRequestQuery();
        requestQuery.setAction(QueryAction.TWO);
        requestQuery.setNamespace("AttendanceDetails");
        if (classId > 0) {
            requestQuery.setClassId(classId);
        }
        if (teacherId > 0) {
            requestQuery.setTeacherId(teacherId);
        }
        MApplication.dataManager.send(requestQuery, new ResponseCallback<CurriculumResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(CurriculumResponseQuery responseQuery, int status) {
                super.onSuccess(responseQuery, status);
                showCurriculum(responseQuery);
            }

            @Override
            public void onFinish(int status) {
                super.onFinish(status);
                // Ends the pull-to-refresh spinner started by a swipe.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * When the curriculum has classes, the first class's id, name and stat counts are copied onto
     * it. The id later passed to loadClassmates is then that class's id, not the curriculum's own.
     * With no classes, the curriculum's own id and name are used. The curriculum itself is used
     * without a null check.
     */
    private void showCurriculum(CurriculumResponseQuery responseQuery) {
        Curriculum curriculum = responseQuery.getCurriculum();
        List<com.gartenix.business.model.Class> classes = curriculum.getClasses();
        if (classes != null && classes.size() > 0) {
            curriculum.setId(classes.get(0).getId());
            curriculum.setClassName(curriculum.getClasses().get(0).getName());
            curriculum.setStatAbsenteeism(classes.get(0).getStatAbsenteeism());
            curriculum.setStatLate(classes.get(0).getStatLate());
            curriculum.setStatLeaveEarly(classes.get(0).getStatLeaveEarly());
            curriculum.setStatLeave(classes.get(0).getStatLeave());
            curriculum.setStatWaitSign(classes.get(0).getStatWaitSign());
            curriculum.setTotalStudent(classes.get(0).getTotalStudent());
            curriculum.setStatNormal(classes.get(0).getStatNormal());
        }
        tvSubjectName.setText(curriculum.getSubjectName());
        tvClass.setText(curriculum.getClassName());
        tvTeacher.setText(curriculum.getTeacher());
        tvClassroom.setText(curriculum.getClassroom());
        // Lesson index shown as "第N节", for example index 3 gives "第3节".
        tvClassIndex.setText("第" + curriculum.getClassIndex() + "节");
        loadClassmates(curriculum.getId());
    }


    /**
     * Binds each student to item_realtime_details, showing the name and avatar.
     */
    class UserAdapter extends BaseRecyclerAdapter<User> {

        public UserAdapter(Context context) {
            super(context);
        }

        public UserAdapter(Context context, List<User> data) {
            super(context, data);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_realtime_details;
        }

        @Override
        public void convert(RecyclerViewHolder holder, User model, int position) {
            TextView tvName = holder.getView(R.id.tv_realtime_details_name);
            ImageView ivAvatar = holder.getView(R.id.iv_realtime_details_avatar);
            tvName.setText(model.getName());
            // The avatar URL is the upload base URL joined directly to the image path. Glide shows
            // my_img_user while the image loads.
            Glide.with(context).load(ApiConfig.uploadUrl + model.getImagePath()).placeholder(R.drawable.my_img_user).into(ivAvatar);
        }
    }

}
