/*
 * Lists the classmates of the current user for a ranking view, with pull-to-refresh. Each request
 * asks for page pageNumber. A status-0 reply moves the current user to the head of the returned
 * list, or inserts the user there if absent. The reply's users are then appended to users, which
 * the adapter shows. onStart and onFinish wrap each request with the progress dialog and stop the
 * list's refresh indicators, while onFailure shows a no-network empty view.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.business.model.User;
import com.gartenix.business.packet.ClassmateListRequest;
import com.gartenix.business.packet.ClassmateListResponse;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.SigninRankingAdapter;
import unnamed.QueryAction;
import unnamed.ToastUtils2;
import unnamed.AppConstants;

@ContentView(R.layout.activity_signin_ranking)
public class SignInRankingActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.rv_my_attendance)
    private XRecyclerView rvAttendance;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;


    private SigninRankingAdapter adapter;
    /**
     * Accumulated rows across pages, handed to the adapter. It is created in the constructor so
     * initViews never passes null.
     */
    private List<User> users;
    private int pageNumber = 1;
    /**
     * Total reported by the last successful reply. onLoadMore compares it with users.size().
     */
    private int totalCount;

    @Resource(R.id.ll_empty)
    private LinearLayout llEmpty;

    @Resource(R.id.tv_no_data)
    private TextView tvNoData;

    @Resource(R.id.tv_no_net)
    private TextView tvNoNet;

    public SignInRankingActivity() {
        users = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        requestClassmates();
    }

    private void requestClassmates() {
        ClassmateListRequest classmateListRequest = new ClassmateListRequest();
        ListRequestQuery query = classmateListRequest.getQuery();
        // Reply code 1 comes back in onSuccess, onStart and onFinish.
        query.setAction(QueryAction.ONE);
        query.getTable().setPage(pageNumber);
        MApplication.apiRequest.send(classmateListRequest, this, 1);

    }

    public void onSuccess(ClassmateListResponse response, int code) {
        if (response.getQuery().getStatus() == 0) {
            handleClassmateList(response, code);
        }
    }

    private void handleClassmateList(ClassmateListResponse response, int code) {
        UserListResponseQuery query = response.getQuery();
        // 每次请求时，更新总条数
        totalCount = query.getTotal();
        // userList may be null, so the loop and the insertion below skip it in that case.
        List<User> userList = query.getUsers();
        User first = null;
        int index = 0;
        //把当前用户放到排序中，显示自己在班级中的排名情况
        for (int i = 0; userList != null && i < userList.size(); i++) {
            User user = userList.get(i);
            if (user.getId() == AppConstants.currentUser.getId()) {
                first = user;
                index = i;
                if (index == 0) {
                    index = 0;
                }
                break;
            }
        }
        // Absent user: inserted at index 0, so a 20-row page becomes 21. Found at index 3: removed
        // there and re-added at 0. Found at index 0: left as is.
        if (first == null && userList != null) {
            userList.add(0, AppConstants.currentUser);
        } else if (index > 0) {
            userList.remove(index);
            userList.add(0, first);
        }
        // Page 1 replaces the list, while later pages append to it.
        if (pageNumber == 1) {//当页码是一的时候就清空页码集合
            users.clear();
        }
        //如果源数据不为空
        if (userList != null) {
            //把数据添加上
            users.addAll(userList);
            //适配器更新数据
            adapter.setData(users);
        }
        //如果当前页面保存的数据长度等于0代表没有数据
        if (users.size() == 0) {
            //设置空视图
            llEmpty.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.VISIBLE);
            tvNoNet.setVisibility(View.GONE);
            rvAttendance.setEmptyView(llEmpty);
        }
    }

    private void initViews() {
        if (toolbar != null) {
            setToolBar(toolbar);
            String className = "";
            // Missing school or class leaves className as "". The title then reads "(n人)"; "我的班级"
            // appears only when the class name itself is null.
            if (AppConstants.currentUser.getSchool() != null) {
                if (AppConstants.currentUser.getSchool().getClazz() != null) {
                    className = AppConstants.currentUser.getSchool().getClazz().getName();
                }
            }
            int totalClassmate = AppConstants.currentUser.getTotalClassmate();
            setTitle(className == null ? "我的班级" : className + "(" + totalClassmate + "人)");
        }
        rvAttendance.setLoadingListener(this);
        // Loading more is switched off on the list, so onLoadMore is reached only if it is turned
        // back on.
        rvAttendance.setLoadingMoreEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvAttendance.setLayoutManager(linearLayoutManager);
        adapter = new SigninRankingAdapter(this, users);
        rvAttendance.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions are offset by one, so position 1 maps to item 0 and position 0
                // does nothing. Only users with role 1 can open a classmate's attendance details.
                if (position > 0) {
                    if (AppConstants.currentUser.getRole() == 1) {
                        User user = adapter.getItem(position - 1);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", user.getId());
                        bundle.putInt("from", 1);//这里需要1来标识是从排行进来
                        switchToActivity(UserAttendanceDetailsActivity.class, bundle);
                    }
                }
            }
        });
    }

    /**
     * Shows the no-network text in place of the no-data text.
     */
    public void onFailure(int code) {
        //设置空视图
        rvAttendance.setEmptyView(llEmpty);
        llEmpty.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);
        tvNoNet.setVisibility(View.VISIBLE);
    }

    public void onStart(int code) {
        progressDialogShow();
    }

    public void onFinish(int code) {
        progressDialogDismiss();
        // Both indicators are stopped, since the request may have come from either a refresh or a
        // load-more.
        rvAttendance.refreshComplete();
        rvAttendance.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestClassmates();
    }

    @Override
    public void onLoadMore() {
        //如果当前页面保存的数据长度大于等于总数了就代表数据没有更多了
        if (users != null && users.size() >= totalCount) {
            //提示没有更多数据
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    rvAttendance.loadMoreComplete();
                }
            });
        } else {
            pageNumber++;
            requestClassmates();
        }
    }
}
