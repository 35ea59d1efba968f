/*
 * Shows the current user's leave requests page by page, in teacher or student form depending on
 * the user type. loadLeaves sends the page with query action THREE for teachers and FOUR
 * otherwise, and the onSuccess, onFailure, onStart and onFinish callbacks update the list, the
 * empty views and the progress indicators. Pull-to-refresh, a returned OK result and matching
 * notification broadcasts all restart at page 1, and load-more advances the page only while fewer
 * rows than the server total are held. The broadcast receiver registered in onViewCreated must
 * stay paired with the unregister in onDestroyView.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.student.LeaveDetailsActivity;
import com.gartenix.biqin.ui.teacher.ApproveActivity;
import com.gartenix.business.model.Leave;
import com.gartenix.business.packet.LeaveListRequest;
import com.gartenix.business.packet.LeaveListResponse;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假列表
 */
@ContentView(R.layout.activity_class_course)
public class LeaveListFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    private static final int REQUEST_LIST = 2;
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerList;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;
    private LeaveChangeReceiver refreshReceiver;
    private List<Leave> leaves;
    private LeaveReminderAdapter adapter;
    private boolean isTeacher;
    /**
     * The server's row count for the whole list, which onLoadMore uses to decide whether another
     * page exists.
     */
    private int total;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    /**
     * Page to request next; it starts at 1 and is lowered again when a load-more fails.
     */
    private int page = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // User type 1 is treated as a student; every other type gets the teacher view.
        if (AppConstants.currentUser.getType() == 1) {
            isTeacher = false;
        } else {
            isTeacher = true;
        }
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerList.setLoadingListener(this);
        adapter = new LeaveReminderAdapter(getActivity(), isTeacher);
        leaves = new ArrayList<>();
        recyclerList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // Positions are one past the adapter index, so position 1 reads item 0; the whole
                // leave is passed as a Serializable.
                bundle.putSerializable("leave", adapter.getItem(position - 1));
                bundle.putBoolean("isApproved", true);
                bundle.putBoolean("isFromMessage", false);
                bundle.putBoolean("isTeacher", isTeacher);
                switchToActivityForResult(LeaveDetailsActivity.class, bundle, 1);
            }
        });

        refreshReceiver = new LeaveChangeReceiver();
        // The receiver is registered on the activity, so onDestroyView must unregister it; each
        // new view registers a fresh receiver.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(AppConstants.IntentActions.ACTION_NOTIFICATION));
        loadLeaves();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private void loadLeaves() {
        LeaveListRequest request = new LeaveListRequest();
        ListRequestQuery query = request.getQuery();
        if (isTeacher) {
            query.setAction(QueryAction.THREE);
        } else {
            query.setAction(QueryAction.FOUR);
        }
        query.getTable().setPage(page);
        MApplication.apiRequest.send(request, this, REQUEST_LIST);
        // The dialog is shown here and again in onStart, and onFinish dismisses it.
        progressDialogShow();
    }

    private void handleLeaveList(LeaveListResponse response){
        if (response.getQuery().getStatus() == 0) {
            List<Leave> list = response.getQuery().getLeaves();
            total = response.getQuery().getTotal();
            // Page 1 replaces the list and later pages append; an empty or null page adds nothing.
            if (page == 1)
                leaves.clear();
            if (list != null && list.size() > 0)
                leaves.addAll(list);
            // Flag for the left badge; the host must be an ApproveActivity because the result is
            // passed on through a cast.
            boolean isShowLeft = false;
            for (Leave leave : leaves) {
                // For a teacher, a status above 3 is set to 1 before the badge check, so a status
                // 5 item never lights the badge and only status 2 does; for students, both 2 and 5
                // count.
                if (isTeacher && leave.getStatus() > 3) {
                    leave.setStatus(1);
                }
                if (leave.getStatus() == 2 || leave.getStatus() == 5) {
                    isShowLeft = true;
                    // The loop goes on past a status 2 or 5, so every item is rewritten in this
                    // pass.
                }
            }
            ((ApproveActivity) getActivity()).visibleLeftBadge(isShowLeft);
            adapter.setData(leaves);

            total = response.getQuery().getTotal();
            // Emptiness comes from the server total, and the empty layout is set as the list's
            // empty view rather than shown directly.
            if (total == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                recyclerList.setEmptyView(emptyLayout);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onFailure(int requestCode) {
        // Only a failed list request rolls the page back, so the next load-more asks for the same
        // page again.
        if (requestCode == REQUEST_LIST && page > 1) {
            page--;
        }
        // The no-network view appears only when nothing has been loaded; rows already on screen
        // stay.
        if (leaves.size() == 0) {
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            recyclerList.setEmptyView(emptyLayout);
        }
    }

    public void onSuccess(LeaveListResponse response, int requestCode) {
        switch (requestCode) {
            case REQUEST_LIST:
                handleLeaveList(response);
                break;
        }

    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
        // Both indicators are ended because the same callback serves refresh and load-more
        // requests.
        recyclerList.refreshComplete();
        recyclerList.loadMoreComplete();
    }

    public void onCache(LeaveListResponse response, int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads; a cancelled return keeps the current rows.
        if (resultCode == Activity.RESULT_OK) {
            page = 1;
            loadLeaves();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadLeaves();
    }

    @Override
    public void onLoadMore() {
        // Example: with 20 rows held and a total of 35, the next page is requested; at 35 of 35,
        // no request is sent.
        if (leaves.size() < total) {
            page++;
            loadLeaves();
        } else {
            // No request runs on this branch, so onFinish is not called and loadMoreComplete must
            // run here to stop the indicator.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getActivity(), "没有更多数据");
                    recyclerList.loadMoreComplete();
                }
            });
        }
    }

    class LeaveChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            // Only notification types 4 to 20 reload; a missing type defaults to -1 and is
            // ignored.
            if (type > 3 && type < 21) {
                page = 1;
                loadLeaves();
            }
        }
    }

}
