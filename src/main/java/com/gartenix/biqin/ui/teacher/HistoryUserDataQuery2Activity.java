/*
 * Shows the students of one class or one elective course with each student's attendance rate,
 * fetched page by page from the "ClassmateList" namespace, and opens a per-student detail screen
 * on tap. onCreate reads the launch bundle into classId, subjectId, teacherId, timeType and from,
 * and those fields then decide every request that loadUsers builds. Answers flow through showUsers
 * into the shared users list, which the adapter renders. pageIndex, sortOrder and totalCount are
 * shared with BaseListActivity, and loadData is how pulls and page loads re-enter loadUsers.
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
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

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
 * 历史综合出勤率
 */
@ContentView(R.layout.activity_history_data2)
public class HistoryUserDataQuery2Activity extends BaseListActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.tv_comprehensive_attendance)
    private TextView tvComprehensiveAttendance;
    private UserDataQuery2Adapter adapter;

    /**
     * Backing list owned by the activity; showUsers changes it in place and getDataList hands the
     * same instance to the base class.
     */
    private List<User> users;
    /**
     * onCreate sets at most one of these; a zero classId is what makes loadUsers fall back to the
     * course query with subjectId.
     */
    private long classId, subjectId;
    /**
     * timeType stays -1 unless the bundle supplies one, and any value not above zero is left out
     * of the query; from is only forwarded to the detail screen.
     */
    private int timeType = -1, from;
    private long teacherId;

    @Override
    protected List getDataList() {
        return users;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            // A class in the bundle takes priority: when both a class and a curriculum are
            // present, the curriculum branch is skipped entirely.
            com.gartenix.business.model.Class clazz = (com.gartenix.business.model.Class) bundle.getSerializable("class");
            timeType = bundle.getInt("timeType", -1);
            from = bundle.getInt("from", -1);
            teacherId = bundle.getLong("teacherId", -1);
            Curriculum curriculum = ((Curriculum) bundle.getSerializable("curriculum"));
            String title = "";
            if (clazz != null) {
                title = clazz.getName();
                classId = clazz.getId();
                float attendance = clazz.getAttendance();
                // Negative attendance is clamped before formatting, so a value of -1 is shown as 0
                // rather than as a negative rate.
                attendance = attendance < 0 ? 0 : attendance;
                tvComprehensiveAttendance.setText("综合出勤率 " + DensityUtil.formatDecimal(attendance) + "%");
            } else if (curriculum != null) {
                // A curriculum is used only when one of these fields equals 2; otherwise subjectId
                // stays 0 and the title stays empty.
                if (curriculum.getIsRequired() == 2 || curriculum.getType() == 2) {
                    subjectId = curriculum.getSubjectId();
                    title = curriculum.getSubjectName();
                    float attendance = curriculum.getAttendance();
                    attendance = attendance < 0 ? 0 : attendance;
                    tvComprehensiveAttendance.setText("课程出勤率 " + DensityUtil.formatDecimal(attendance) + "%");
                }
            }
            setTitle(title);
        }

        // teacherId reads as -1 when the key is missing and stays 0 when no bundle came, so only a
        // positive id switches rows to view mode 2.
        int viewMode = teacherId > 0 ? 2 : 1;
        adapter = new UserDataQuery2Adapter(this, viewMode);

        users = new ArrayList();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);
        adapter.setData(users);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The click position is taken as one past the data index, so a click reported at
                // position 3 opens users.get(2).
                User user = adapter.getItem(position - 1);
                bundle.putSerializable("user", user);
                bundle.putLong("id", user.getId());
                // from is passed through unchanged; if the bundle lacked it, this is -1.
                bundle.putInt("from", from);
                switchToActivity(UserAttendanceDetailsActivity.class, bundle);
            }
        });
        this.recyclerView.setLoadingListener(this);
        tvComprehensiveAttendance.setVisibility(View.VISIBLE);

        loadUsers();
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    @Override
    protected void loadData() {
        loadUsers();
    }


    private void loadUsers() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setNamespace("ClassmateList");
        Where where = new Where();
        // With a class id the request filters by class; otherwise it filters by course and, when a
        // positive teacherId came in, by teacher as well.
        if (classId > 0) { // 有班级id
            listRequestQuery.setAction(QueryAction.TWO);
            where.setClassId(classId);
        } else {
            listRequestQuery.setAction(QueryAction.THREE);
            where.setCurriculumId(subjectId);
            if (teacherId > 0)
                where.setTeacherId(teacherId);
        }
        if (timeType > 0)
            where.setTimeType(timeType);
        // Paging and sort state come from BaseListActivity, so this one method serves the first
        // load, refreshes and load-more.
        listRequestQuery.getTable().setPage(this.pageIndex);
        listRequestQuery.getTable().setOrderType(this.sortOrder);
        listRequestQuery.getTable().setWhere(where);
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<UserListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserListResponseQuery response, int method) {
                super.onSuccess(response, method);
                showUsers(response);
            }

            @Override
            public void onCache(UserListResponseQuery response, int method) {
                super.onSuccess(response, method);
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (users.isEmpty()) {
                    showUsers(response);
                }
            }

            @Override
            public void onFailure(String result, int method) {
                super.onFailure(result, method);
                // Rolling the counter back keeps pageIndex at the last page that actually loaded;
                // a failed first page leaves it at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetView();
            }

            @Override
            public void onFinish(int method) {
                super.onFinish(method);
                // Runs after both success and failure, so the refresh or load-more indicator is
                // stopped in either case.
                finishRefresh();
            }
        });
    }

    private void showUsers(UserListResponseQuery response) {
        // totalCount is stored in the base class field for its paging.
        totalCount = response.getTotal();
        // Page 1 replaces the list and later pages append: if page 1 gave 20 rows and page 2 gives
        // 20 more, the list holds 40.
        if (pageIndex == 1)
            users.clear();
        if (response.getUsers() != null)
            users.addAll(response.getUsers());
        adapter.setData(users);
        // The empty view appears only when nothing is left after merging, so an empty later page
        // keeps the earlier rows visible.
        if (users.size() == 0)
            showNoDataView();
    }

    /**
     * Renders one student row; viewMode decides which role number earns the badge and which label
     * it shows.
     */
    class UserDataQuery2Adapter extends BaseRecyclerAdapter<User> {
        private int viewMode;

        /**
         * This constructor leaves viewMode at 0, which renders like mode 1.
         */
        public UserDataQuery2Adapter(Context context, List<User> dataList) {
            super(context, dataList);
        }

        public UserDataQuery2Adapter(Context context, int viewMode) {
            super(context);
            this.viewMode = viewMode;
        }

        @Override
        public void convert(RecyclerViewHolder holder, User item, int position) {
            ImageView ivAvatar = holder.getView(R.id.iv_item_user_data);
            TextView tvName = holder.getView(R.id.tv_item_user_data_name);
            TextView tvAttendance = holder.getView(R.id.tv_item_user_data_attendance);
            TextView tvOfficer = holder.getView(R.id.tv_item_user_data_attendance_officer);
            tvName.setText(item.getName());
            tvAttendance.setText(DensityUtil.formatDecimal(item.getAttendance()) + "%");
            // Both branches set visibility explicitly because row views are recycled and may still
            // carry the badge from a previous student.
            if (viewMode == 2) { // 有老师id，显示考勤员
                if (item.getRole() == 2) {
                    tvOfficer.setText("考勤员");
                    tvOfficer.setVisibility(View.VISIBLE);
                } else {
                    tvOfficer.setVisibility(View.GONE);
                }
            } else { // 显示考勤干部
                if (item.getRole() == 1) {
                    tvOfficer.setText("考勤干部");
                    tvOfficer.setVisibility(View.VISIBLE);
                } else {
                    tvOfficer.setVisibility(View.GONE);
                }
            }
            String imagePath = item.getImagePath();
            // An empty path loads the default avatar drawable directly instead of requesting the
            // bare upload URL.
            if(!TextUtils.isEmpty(imagePath)){
                Glide.with(context).load(ApiConfig.uploadUrl + imagePath)
                        .placeholder(R.drawable.my_img_user).into(ivAvatar);
            }else{
                Glide.with(context).load(R.drawable.my_img_user).into(ivAvatar);
            }
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_history_user_data_auery;
        }
    }
}
