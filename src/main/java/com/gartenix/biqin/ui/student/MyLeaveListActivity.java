/*
 * Shows the student's leave requests in a paged, pull-to-refresh list. loadLeaves sends a request
 * for the current page with this activity as the callback target. onCache and onSuccess both feed
 * showLeaves, which replaces the list on page 1 and appends on later pages; onFailure steps the
 * page back. Refresh, restart and notification broadcasts of type 6 to 20 reload from page 1,
 * while load more advances the page until the list reaches the server total. Tapping a row opens
 * LeaveDetailsActivity, and the apply button opens LeaveApplyActivity.
 */
package com.gartenix.biqin.ui.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Leave;
import com.gartenix.business.packet.LeaveListRequest;
import com.gartenix.business.packet.LeaveListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.LeaveAdapter;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

/**
 * 学员请假管理列表
 */
@ContentView(R.layout.activity_my_leave_list)
public class MyLeaveListActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.recycler_list) private XRecyclerView recyclerView;
    @Resource(R.id.ll_empty) private LinearLayout emptyView;
    @Resource(R.id.tv_no_data) private TextView noDataText;
    @Resource(R.id.tv_no_net) private TextView noNetText;
    private LeaveAdapter leaveAdapter;
    private List<Leave> leaves;
    /**
     * 1-based page number sent with each request. It moves forward in onLoadMore, back by one in
     * onFailure, and resets to 1 on refresh, restart and matching broadcasts.
     */
    private int page = 1;
    private static final int REQUEST_LEAVES = 1;
    /**
     * Total row count reported by the last successful response. onLoadMore compares the loaded
     * list's size against it to decide whether another page exists.
     */
    private int totalCount;
    private LeaveListReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的假单");
        leaveAdapter = new LeaveAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(leaveAdapter);
        leaves = new ArrayList<Leave>();
        recyclerView.setLoadingListener(this);

        receiver = new LeaveListReceiver();
        // Registered here and unregistered in onDestroy, so the registration spans the activity's
        // created lifetime.
        registerReceiver(receiver, new IntentFilter("com.gartenix.biqin.notification"));

        initItemClick();
        loadLeaves();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void loadLeaves() {
        LeaveListRequest request = new LeaveListRequest();
        request.getQuery().setAction(QueryAction.ONE);
        request.getQuery().getTable().setPage(page);
        // Passes this activity as the callback target together with REQUEST_LEAVES, the code that
        // onSuccess switches on.
        MApplication.apiRequest.send(request, MyLeaveListActivity.this, REQUEST_LEAVES);
    }

    private void showLeaves(LeaveListResponse response) {
        // A response with a non-zero status is ignored entirely, so the list, the total and the
        // page stay as they were.
        if (response.getQuery().getStatus() == 0) {
            List<Leave> leaves = response.getQuery().getLeaves();
            totalCount = response.getQuery().getTotal();
            // Page 1 replaces the list and later pages append. After a cached page 1 of 10 rows,
            // the network page 1 clears those 10 before adding its own, so rows are not doubled.
            if (page == 1) {
                this.leaves.clear();
            }
            if (leaves != null) {
                this.leaves.addAll(leaves);
            }
            leaveAdapter.setData(this.leaves);

            // The empty view is shown only when nothing is loaded, and it shows the no-data text
            // rather than the no-network text.
            if (this.leaves.size() <= 0) {
                noDataText.setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.GONE);
                recyclerView.setEmptyView(emptyView);
            }
        }
    }

    public void onFailure(int requestCode) {
        // Undoes the increment from onLoadMore so the next load more asks for the same page again.
        // A failed page 3 leaves page at 2, and the next attempt requests 3.
        if (page > 1) {
            page--;
        }
        // With no rows to show, the same empty view is reused, but with the no-network text
        // visible.
        if (leaves.size() <= 0) {

            noDataText.setVisibility(View.GONE);
            noNetText.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyView);
        }
    }

    public void onSuccess(LeaveListResponse response, int requestCode) {
        switch (requestCode) {
            case REQUEST_LEAVES:
                showLeaves(response);
                break;
        }
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
        // Both stop calls run whatever triggered the load, so neither the refresh header nor the
        // load-more footer stays spinning.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    public void onCache(LeaveListResponse response, int requestCode) {
        showLeaves(response);
    }

    private void initItemClick() {
        recyclerView.setLoadingListener(this);
        leaveAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // The position is shifted by one because XRecyclerView counts its refresh header
                // as row 0.
                bundle.putSerializable("leave", leaveAdapter.getItem(position - 1));
                switchToActivity(LeaveDetailsActivity.class, bundle);
            }
        });
    }

    @OnClick(R.id.tv_myleave_want_leave)
    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);

        switch (v.getId()) {
            case R.id.tv_myleave_want_leave :
                switchToActivity(LeaveApplyActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadLeaves();
    }

    @Override
    public void onLoadMore() {
        // When every row the server reported is already loaded, no request is made and page is not
        // advanced.
        if (leaves != null && leaves.size() >= totalCount) {
            // The toast and loadMoreComplete are posted to the looper, so they run after this
            // callback returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(MyLeaveListActivity.this.getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            page++;
            loadLeaves();
        }
    }

    class LeaveListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only types 6 through 20 inclusive reload from page 1. Other types, and a missing
            // extra read as -1, are ignored.
            if (intent.getAction().equals("com.gartenix.biqin.notification")) {
                int messageType = intent.getIntExtra("type", -1);
                if (messageType > 5 && messageType < 21) {
                    page = 1;
                    loadLeaves();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads from the first page each time the activity comes back from being stopped.
        page = 1;
        loadLeaves();
        super.onRestart();
    }
}
