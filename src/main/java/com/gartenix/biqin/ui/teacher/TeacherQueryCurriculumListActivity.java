/*
 * Shows one teacher's header (name, course attendance rate and avatar) above that teacher's course
 * list, and opens an attendance or student page when a course is tapped. onCreate reads the
 * teacher, time type, id and entry source from the bundle, then shows the passed User or fetches
 * one by id. It then builds the list and loads the courses for teacherId in one request. fromType
 * (FROM_MINE or FROM_QUERY) decides the request action and the page a tap opens, and the
 * teacherId, user and timeType set here are passed on to that page.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.biqin.widgets.ScoreView;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.CurriculumListResponseQuery;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import com.bumptech.glide.Glide;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;

/**
 * 教师查询课程管理
 */
@ContentView(R.layout.activity_query_teacher_curriculum_list)
public class TeacherQueryCurriculumListActivity extends BaseListActivity implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * 从我的页进入(老师端)
     */
    public static int FROM_MINE = 2;
    /**
     * 从查询页进入
     */
    public static int FROM_QUERY = 1;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    private TeacherQueryCurriculumListActivity.CurriculumAdapter adapter;
    @Resource(R.id.iv_user_details_data)
    private ImageView avatarView;
    @Resource(R.id.tv_user_data_details_name)
    private TextView nameView;
    @Resource(R.id.tv_user_data_details_attendance)
    private TextView attendanceView;
    @Resource(R.id.tv_user_data_details_attendance_label)
    private TextView attendanceLabel;
    private List<Curriculum> curriculums;
    private User user;
    /**
     * Time range code passed on unchanged to the next page. When a bundle is present, getInt
     * returns 0 if the key is absent, so the 5 set here only lasts when no bundle is passed.
     */
    private int timeType = 5;

    /**
     * Stays -1 until the bundle or showUser sets it. It is used both as the course filter and as
     * an extra for the next page.
     */
    private long teacherId = -1;
    /**
     * 从我的页进入还是从查询进入
     */
    private int fromType;

    @Override
    protected List getDataList() {
        return curriculums;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        setTitle("课程列表");
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            user = (User) bundle.getSerializable("user");
            timeType = bundle.getInt("timeType");
            teacherId = bundle.getLong("id");
            fromType = bundle.getInt("from");
            // A passed User is shown at once. Otherwise the teacher is fetched by id, and showUser
            // later sets teacherId again from the fetched user.
            if (user != null) {
                showUser(user);
            } else {
                loadUser(teacherId);
            }
        }
        // The course request is sent after the bundle is read, so it filters by the teacherId
        // taken from the bundle. A user fetched later does not reload the courses.
        curriculums = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CurriculumAdapter(this,curriculums);
        adapter.setOnItemClickListener(this);
        // Paging is off: loadCurriculums sends page and limit -1 and treats the reply as the whole
        // list.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(adapter);
        loadCurriculums();
    }

    @Override
    protected void loadData() {
        loadCurriculums();
    }

    /**
     * 呈现老师信息
     *
     * @param user 老师信息
     */
    private void showUser(User user) {
        this.user = user;
        this.teacherId = user.getId();
        nameView.setText(user.getName());
        attendanceLabel.setText("课程出勤率");
        float attendance = user.getAttendance();
        // Negative attendance is shown as 0. For example, -1 appears as "0%".
        if (attendance < 0) {
            attendance = 0;
        }
        attendanceView.setText(DensityUtil.formatFloat(attendance) + "%");
        //头像显示
        String path = user.getImagePath();
        // getImagePath is tried first and the path of getImage() is the fallback. The default
        // avatar shows when neither gives a path.
        if (TextUtils.isEmpty(path) && user.getImage() != null) {
            path = user.getImage().getPath();
        }
        if (!TextUtils.isEmpty(path)) {
            // The stored path is appended to ApiConfig.uploadUrl, and the default avatar is shown
            // while the image loads.
            Glide.with(TeacherQueryCurriculumListActivity.this).load(ApiConfig.uploadUrl + path).placeholder(R.drawable.my_img_user).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.my_img_user);
        }
    }

    /**
     * 跳转到出勤率详情或考核情况查询页面
     */
    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // The click position is one higher than the index in the adapter data, and the same item
        // is looked up again for each extra.
        bundle.putSerializable("curriculum", adapter.getItem(position-1));
        bundle.putLong("teacherId", teacherId);
        bundle.putInt("timeType", timeType);
        bundle.putInt("type", 4);
        bundle.putFloat("attendance", adapter.getItem(position-1).getAttendance());
        // Courses of type 1 or with required flag 1 open a class attendance page; all others open
        // an elective or history page. FROM_MINE chooses the first target of each pair, and only
        // the class attendance target also gets the FROM_TEACHER source.
        if (adapter.getItem(position-1).getType() == 1 || adapter.getItem(position-1).getIsRequired() == 1) {
            //跳到班级出勤详情页
            if (FROM_MINE == fromType) {
                bundle.putSerializable("user", user);
                bundle.putInt("from", ClassAttendanceDetails2Activity.FROM_TEACHER);
                switchToActivity(com.gartenix.biqin.ui.teacher.ClassAttendanceDetails2Activity.class, bundle);
            } else {
                bundle.putSerializable("user", user);
                switchToActivity(com.gartenix.biqin.ui.teacher.ClassAttendanceDetailsActivity.class, bundle);
            }
        } else {
            if (FROM_MINE == fromType) {
                bundle.putSerializable("user", user);
                switchToActivity(com.gartenix.biqin.ui.teacher.ElectiveStudentActivity.class, bundle);
            } else {
                // On this path the "teacherId" extra is replaced with the teacher id as a
                // Serializable.
                bundle.putSerializable("teacherId", teacherId);
                switchToActivity(com.gartenix.biqin.ui.teacher.HistoryUserDataQuery2Activity.class, bundle);
            }


        }
    }

    /**
     * 加载用户详情
     */
    private void loadUser(long userId) {
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setNamespace("UserDetails");
        // Both cached and fresh replies call showUser, so the header can be drawn twice, and each
        // call sets teacherId again.
        requestQuery.setId(userId);
        MApplication.dataManager.send(requestQuery, new ResponseCallback<UserResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserResponseQuery response, int flag) {
                super.onSuccess(response, flag);
                User user = response.getUser();
                showUser(user);
            }

            @Override
            public void onCache(UserResponseQuery response, int flag) {
                super.onCache(response, flag);
                User user = response.getUser();
                showUser(user);
            }

        });
    }

    /**
     * 加载老师的课程列表
     */
    private void loadCurriculums() {
        ListRequestQuery requestQuery = new ListRequestQuery();
        requestQuery.setNamespace("CurriculumList");
        // Only entry from the query page sets action FOUR. Entry from the mine page leaves the
        // action unset.
        if (FROM_QUERY == fromType) {
            requestQuery.setAction(QueryAction.FOUR);
        }
        // A new Table replaces the request's own table. It asks for page and limit -1, ordered by
        // sortOrder, and is filtered by teacherId.
        Table table = new Table();
        table.setPage(-1);
        table.setLimit(-1);
        table.setOrderType(sortOrder);
        Where where = new Where();
        where.setTeacherId(teacherId);
        table.setWhere(where);
        requestQuery.setTable(table);
        MApplication.dataManager.send(requestQuery, new ResponseCallback<CurriculumListResponseQuery>(TeacherQueryCurriculumListActivity.this, progressDialog) {
            @Override
            public void onSuccess(CurriculumListResponseQuery response, int flag) {
                super.onSuccess(response, flag);
                handleCurriculums(response);
            }

            @Override
            public void onCache(CurriculumListResponseQuery response, int flag) {
                super.onCache(response, flag);
                handleCurriculums(response);
            }

            @Override
            public void onFinish(int flag) {
                super.onFinish(flag);
                finishRefresh();
            }

            @Override
            public void onFailure(String info, int flag) {
                super.onFailure(info, flag);
                showNoNetView();
            }
        });
        // The progress dialog is shown once the request has been handed to dataManager. onFinish
        // calls finishRefresh whether the request succeeds or fails.
        progressDialogShow();
    }

    /**
     * 处理课程列表接口
     */
    private void handleCurriculums(CurriculumListResponseQuery response) {
        // A non-zero status keeps the previous list.
        if (response.getStatus() == 0) {
            response.getTotal();
            List<Curriculum> curriculums = response.getCurriculums();
            // The list is cleared and refilled in place. The adapter was built over this same list
            // object, and setData passes it in again.
            this.curriculums.clear();
            if (curriculums != null) {
                this.curriculums.addAll(curriculums);
            }
            adapter.setData(this.curriculums);
            // An empty result puts the empty layout, with the no-data text, in place of the list.
            if (this.curriculums == null || this.curriculums.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                recyclerView.setEmptyView(emptyLayout);
            }
        }
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }


    /**
     * Binds each course row: the subject name, the attendance percentage on a ScoreView with
     * negatives shown as 0, and an elective tag.
     */
    class CurriculumAdapter extends BaseRecyclerAdapter<Curriculum> {
        public CurriculumAdapter(Context context, List<Curriculum> datas) {
            super(context, datas);
        }
        public CurriculumAdapter(Context context) {
            super(context);
        }

        /**
         * 为item填充数据
         */
        @Override
        public void convert(RecyclerViewHolder holder, Curriculum curriculum, int position) {
            //初始化控件
            ScoreView scoreview_item = holder.getView(R.id.scoreview_item);
            TextView tv_item_curriculum = holder.getView(R.id.tv_item_curriculum);
            TextView tv_item_elective = holder.getView(R.id.tv_item_elective);
            //填充数据
            tv_item_curriculum.setText(curriculum.getSubjectName());
            float attendance = curriculum.getAttendance();
            if (attendance < 0) {
                attendance = 0;
            }
            scoreview_item.setPercentage(attendance);
            // The elective tag shows when the type is 2 or the required flag is 2, and is hidden
            // otherwise, so recycled rows never keep a stale tag.
            if (curriculum.getType() == 2 || curriculum.getIsRequired() == 2) {
                tv_item_elective.setVisibility(View.VISIBLE);
            } else {
                tv_item_elective.setVisibility(View.GONE);
            }
        }

        /**
         * 获取每一个item对应的布局，用于inflate
         */
        @Override
        public int getItemLayout(int viewtype) {
            return R.layout.item_teacher_curriculum;
        }



    }
}
