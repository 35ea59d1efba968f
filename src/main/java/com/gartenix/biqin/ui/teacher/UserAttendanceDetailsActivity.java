/*
 * Shows one user's profile header and a paged list of that user's curriculum attendance rows,
 * loaded from the "AttendanceList" namespace filtered by user id. onCreate takes the user from the
 * launching bundle, or only an id that it resolves through "UserDetails", then wires the list and
 * requests page 1. The fields page, pageStart and total are shared by loadAttendanceList, its
 * callback and handleAttendanceList: each request records where its page begins, and each answer
 * replaces rows from that index on. Refresh resets to page 1, load-more moves forward a page, and
 * a RESULT_OK returned from a child screen triggers a refresh.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.student.AttendanceStateActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.AttendanceListResponseQuery;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import com.bumptech.glide.Glide;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;
import unnamed.UserAttendanceAdapter;

/**
 * des: 老师的个人出勤明细界面（老师可以查看自己与学生的）
 */
@ContentView(R.layout.activity_user_attendance_details)
public class UserAttendanceDetailsActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener, XRecyclerView.LoadingListener{

    /**
     * Value 4 for the from field; onItemClick treats only 2 and 3 specially, so this value takes
     * the default branch to AttendanceStateActivity.
     */
    public static final int FROM_WARNNING = 0x04 ;

    @Resource(R.id.tv_user_data_details_attendance)
    private TextView attendanceText;

    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerView;

    private long userId;

    /**
     * Read from the bundle key "from" and passed on to the next screen: 2 makes rows inert, 3
     * opens IndividualAttendanceDetailActivity, and any other value opens AttendanceStateActivity.
     */
    private int from ;//来自哪里

    private UserAttendanceAdapter adapter;

    private List<Curriculum> curriculums;

    @Resource(R.id.iv_user_details_data)
    private ImageView avatarImage;

    @Resource(R.id.tv_user_data_details_name)
    private TextView nameText;

    @Resource(R.id.tv_user_data_details_staudent_id)
    private TextView studentIdText;

    /**
     * One-based page number sent with the next request; onFinish moves it back when a later page
     * gets no usable answer.
     */
    private int page = 1;

    /**
     * Total row count from the last status-0 answer; onLoadMore stops requesting once curriculums
     * holds this many rows.
     */
    private int total;

    /**
     * Index in curriculums where the current request's rows begin: 0 for page 1, otherwise the
     * list size when the request was made. With 20 rows loaded, a page-2 request sets it to 20.
     */
    private int pageStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this bundle, userId stays 0 and the list is requested for id 0.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if(bundle!=null){
            User user = (User) bundle.getSerializable("user");
            from = bundle.getInt("from");
            // When only an id is passed, the header stays empty until the answer from loadUser is
            // bound.
            if(user==null){
                userId = bundle.getLong("id");
                loadUser(userId);
            }else{
                userId = user.getId();
                bindUser(user);
            }
        }
        // AppConstants.currentUser must be set before this screen opens, because its id decides
        // between the own-record and student titles.
        if(AppConstants.currentUser.getId()==userId)
            setTitle("我的出勤明细");
        else
            setTitle("学生出勤明细");
        curriculums = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAttendanceAdapter(this, curriculums);
        // With from 2 no listener is attached, so tapping a row does nothing.
        if(from != 2)
            adapter.setOnItemClickListener(this);
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(adapter);
        loadAttendanceList();
    }


    /**
     * The avatar path is taken from imagePath first, then from the attached image's path, and the
     * default drawable is shown when both are empty. Attendance is shown as the formatted number
     * followed by "%".
     */
    private void bindUser(User user) {
        userId = user.getId();
        nameText.setText(user.getName());
        studentIdText.setText(user.getStudentId());
        attendanceText.setText(DensityUtil.formatNumber(user.getAttendance()) + "%");
        String imagePath = user.getImagePath();
        if (TextUtils.isEmpty(imagePath) && user.getImage() != null)
            imagePath = user.getImage().getPath();
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(ApiConfig.uploadUrl + imagePath)
                    .placeholder(R.drawable.my_img_user)
                    .into(avatarImage);
        }else
            avatarImage.setImageResource(R.drawable.my_img_user);
    }

    /**
     * Both child screens are started for a result, and a RESULT_OK from either one makes
     * onActivityResult reload the list. Because of the header row, position 1 maps to adapter item
     * 0.
     */
    @Override
    public void onItemClick(View view, int position) {
        // 第一页里面有headerView
        if(from == 2){
            // 不跳转
        }else if(from == 3){
            Bundle bundle = new Bundle();
            // This branch sends only the curriculum and user ids. The default branch serializes
            // the whole Curriculum instead.
            bundle.putLong("curriculumId", adapter.getItem(position-1).getId());
            bundle.putLong("userId", userId);
            bundle.putInt("from", from);
            switchToActivityForResult(IndividualAttendanceDetailActivity.class, bundle,1); //跳到学生详情
        }else{
            Bundle bundle = new Bundle();
            bundle.putSerializable("CURRICULUMS", adapter.getItem(position-1));
            bundle.putLong("userId", userId);
            bundle.putInt("from", from);
            switchToActivityForResult(AttendanceStateActivity.class, bundle,1);
        }

    }

    private void loadAttendanceList() {
        ListRequestQuery request = new ListRequestQuery();
        request.setNamespace("AttendanceList");
        Table table = request.getTable();
        table.setPage(page);
        // Page 1 starts at 0, so its answer replaces every row. A later page starts at the current
        // size, so its answer is appended.
        pageStart = page == 1 ? 0 : curriculums.size();
        // Captured so onFinish can tell whether a refresh or another load changed page while this
        // request was running before it undoes the increment.
        final int requestPage = page;
        Where where = new Where();
        where.setUserId(userId);
        table.setWhere(where);
        MApplication.dataManager.request(request, new ResponseCallback<AttendanceListResponseQuery>(this,progressDialog) {
            // Set when either a cached or a network answer has status 0; if it stays false, the
            // page increment is rolled back.
            private boolean received;

            @Override
            public void onSuccess(AttendanceListResponseQuery arg0, int what) {
                super.onSuccess(arg0, what);
                if(arg0.getStatus() == 0) received = true;
                handleAttendanceList(arg0);
            }

            @Override
            public void onCache(AttendanceListResponseQuery arg0, int what) {
                super.onSuccess(arg0, what);
                // Cached and network results share this handler. Because each response first drops
                // the rows past where its page starts, a cached page followed by a live one
                // replaces the rows instead of duplicating them.
                if(arg0.getStatus() == 0) received = true;
                handleAttendanceList(arg0);
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                // Example: page 3 is requested and no status-0 answer arrives, so page goes back
                // to 2 and the next load-more asks for page 3 again. Page 1 is never decremented.
                if(!received && page == requestPage && page > 1)
                    page--;
                // The same callback serves refresh and load-more, so both indicators are closed.
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        });
    }

    /**
     * Answers with a non-zero status change nothing, and total keeps its old value.
     */
    private void handleAttendanceList(AttendanceListResponseQuery responseQuery){
        if(responseQuery.getStatus() == 0){
            total = responseQuery.getTotal();
            // Math.min keeps subList from throwing if pageStart is past the current end. For page
            // 1, pageStart is 0, so this clears the whole list.
            curriculums.subList(Math.min(pageStart, curriculums.size()), curriculums.size()).clear();
            curriculums.addAll(responseQuery.getCurriculums());
            adapter.setData(curriculums);
        }
    }

    /**
     * Fills the header when the screen was opened with only an id.
     */
    private void loadUser(long id) {
        RequestQuery request = new RequestQuery();
        request.setNamespace("UserDetails");
        request.setId(id);
        MApplication.dataManager.request(request, new ResponseCallback<UserResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserResponseQuery arg0, int what) {
                super.onSuccess(arg0, what);
                handleUserResponse(arg0);
            }
        });
    }

    private void handleUserResponse(UserResponseQuery responseQuery){
        // A non-zero status leaves the header unfilled.
        if(responseQuery.getStatus() == 0){
            bindUser(responseQuery.getUser());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK reloads from page 1.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        page =1;
        loadAttendanceList();
    }

    @Override
    public void onLoadMore() {
        // Example: total 25 with 25 rows loaded sends no request. The toast and loadMoreComplete
        // are posted to run on a later main-thread pass instead of inside the listener call.
        if (curriculums != null && curriculums.size() >= total) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(),"没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            page++;
            loadAttendanceList();
        }
    }
}
