/*
 * Lists the students of one class with their attendance rates, always querying the "ClassmateList"
 * namespace by class id with timeType fixed at 1. onCreate reads the class id, a precomputed
 * overall rate and the title from the launch bundle, then triggers loadUsers. Every network or
 * cached answer goes through showUsers into the shared users list that the adapter displays.
 * Tapping a row opens UserAttendanceDetailsActivity with that student, and loadData lets
 * BaseListActivity re-run the same query for refreshes and further pages.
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
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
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
 * 显示班级学生的考勤情况
 */
@ContentView(R.layout.activity_history_data)
public class HistoryUserDataQueryActivity extends BaseListActivity {

    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.tv_comprehensive_attendance)
    private TextView tvComprehensiveAttendance;
    private UserDataQueryAdapter adapter;
    /**
     * The same instance is handed to the base class via getDataList and to the adapter, and
     * showUsers changes it in place.
     */
    private List<User> users;
    private long classId;
    private float attendance;
    /**
     * Never changed in this class, so every request carries time type 1.
     */
    private int timeType = 1;


    @Override
    protected List getDataList() {
        return users;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UserDataQueryAdapter(this);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        // A missing "id" reads as 0 and a missing "attendance" as 0.0, which then shows as the
        // header rate.
        classId = bundle.getLong("id");
        attendance = bundle.getFloat("attendance");
        String title = bundle.getString("title");
        // Without a title the toolbar keeps whatever title it already had.
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        users = new ArrayList();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);
        adapter.setData(users);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The position is treated as one past the data index, so position 1 opens the
                // first student.
                bundle.putSerializable("user", adapter.getItem(position - 1));
                switchToActivity(UserAttendanceDetailsActivity.class, bundle);
            }
        });
        // BaseListActivity itself serves as the loading listener here, since this class declares
        // no listener of its own.
        this.recyclerView.setLoadingListener(this);
        tvComprehensiveAttendance.setVisibility(View.VISIBLE);
        // The float is concatenated as it is, unlike the row rates, which go through
        // DensityUtil.formatDecimal.
        tvComprehensiveAttendance.setText("综合出勤率 " + attendance + "%");

        loadUsers();
    }

    @Override
    protected void loadData() {
        loadUsers();
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    private void loadUsers() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setNamespace("ClassmateList");
        listRequestQuery.setAction(QueryAction.TWO);
        Table table = listRequestQuery.getTable();
        table.setPage(this.pageIndex);
        table.setOrderType(this.sortOrder);
        Where where = new Where();
        where.setClassId(classId);
        where.setTimeType(timeType);
        table.setWhere(where);
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<UserListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserListResponseQuery response, int method) {
                super.onSuccess(response, method);
                showUsers(response);
            }

            @Override
            public void onCache(UserListResponseQuery response, int method) {
                // Cached and network answers are both rendered; on page 1 each one clears and
                // refills the list, so whichever arrives last is what remains.
                super.onCache(response, method);
                showUsers(response);
            }

            @Override
            public void onFailure(String result, int method) {
                super.onFailure(result, method);
                showNoNetView();
            }

            @Override
            public void onFinish(int method) {
                super.onFinish(method);
                finishRefresh();
            }
        });
    }

    private void showUsers(UserListResponseQuery response) {
        // Any status other than 0 leaves the list and views untouched.
        if (response.getStatus() == 0) {
            // Page 1 replaces the list and later pages append; totalCount is not updated here.
            if (pageIndex == 1)
                users.clear();
            if (response.getUsers() != null)
                users.addAll(response.getUsers());
            adapter.setData(users);
            if (users.size() == 0) {
                showNoDataView();
            }
        }
    }

    class UserDataQueryAdapter extends BaseRecyclerAdapter<User> {

        public UserDataQueryAdapter(Context context, List<User> dataList) {
            super(context, dataList);
        }

        public UserDataQueryAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, User item, int position) {
            ImageView ivAvatar = holder.getView(R.id.iv_item_user_data);
            TextView tvName = holder.getView(R.id.tv_item_user_data_name);
            TextView tvAttendance = holder.getView(R.id.tv_item_user_data_attendance);
            TextView tvOfficer = holder.getView(R.id.tv_item_user_data_attendance_officer);
            // Only role 1 shows the badge; visibility is set in both cases because rows are
            // recycled.
            if (item.getRole() == 1) {
                tvOfficer.setVisibility(View.VISIBLE);
            }else{
                tvOfficer.setVisibility(View.GONE);
            }
            tvName.setText(item.getName());
            tvAttendance.setText(DensityUtil.formatDecimal(item.getAttendance()) + "%");
            // The image path is always appended to ApiConfig.uploadUrl, with the default avatar as
            // placeholder while loading.
            Glide.with(context).load(ApiConfig.uploadUrl + item.getImagePath())
                    .placeholder(R.drawable.my_img_user).into(ivAvatar);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_history_user_data_auery;
        }
    }
}
