/*
 * Shows a paged, three-column list of students for one course's attendance record, filtered by an
 * attendance status, with pull-to-refresh and load-more. Allowed users can tap a student to move
 * them to another status. onCreate reads the course id and status from the arguments, and
 * loadUsers sends a query for the current page. handleUserList merges each page into the shared
 * users list. Tapping a student leads through showStatusPicker to submitAttendance, which
 * broadcasts so other screens can refresh. page and totalCount are shared by loadUsers, its
 * callbacks and onLoadMore.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计 人员名单
 */
@ContentView(R.layout.fragment_cutschool)
public class CurriculumStudentFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerList;

    private ManualSigninAdapter userAdapter;
    /**
     * The adapter is built over this list, and it is refilled in place; handleUserList then passes
     * it to the adapter again with setData.
     */
    private List<User> users = new ArrayList<>();
    private Context context;
    /**
     * Starts at 1. onLoadMore raises it before loading, and the failure callbacks lower it again.
     */
    private int page = 1;
    private int totalCount;
    /**
     * Sent as the sort direction together with sort field 2 in every list query.
     */
    private int orderType = 2;
    private long curriculumId, attendanceOfficerId;
    /**
     * state is sent as the status filter and also decides which options the status picker offers.
     */
    private int type, state;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;

    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;

    /**
     * The bundle must hold curriculumId, attendanceOfficerId, TYPE and state; a missing key reads
     * as 0, and with curriculumId 0 loadUsers sends nothing.
     */
    public static CurriculumStudentFragment newInstance(Bundle bundle) {
        CurriculumStudentFragment fragment = new CurriculumStudentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        curriculumId = bundle.getLong("curriculumId");
        attendanceOfficerId = bundle.getLong("attendanceOfficerId");
        type = bundle.getInt("TYPE");
        state = bundle.getInt("state");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        initRecycler();
        initItemClick();
        loadUsers();
    }

    private void initRecycler() {
        // The progress dialog is handed to each ResponseCallback, so it is made non-cancelable
        // while a request runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        userAdapter = new ManualSigninAdapter(context, users);
        recyclerList.setAdapter(userAdapter);
        recyclerList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerList.setLoadingListener(this);
    }

    private void loadUsers() {
        // With no positive course id no request is sent and the list keeps its current contents.
        if (curriculumId > 0) {
            final ListRequestQuery query = new ListRequestQuery();
            query.setNamespace("ClassmateList");
            Table table = query.getTable();
            Where where = new Where();
            // User type 1 sends action ONE; every other type sends TWO.
            if (AppConstants.currentUser.getType() == 1) {
                query.setAction(QueryAction.ONE);
            } else {
                query.setAction(QueryAction.TWO);
            }
            if (curriculumId > 0) {
                where.setCurriculumId(curriculumId);
            }
            where.setStatus(state);
            table.setWhere(where);
            table.setOrderBy(2);
            table.setOrderType(orderType);
            table.setPage(page);
            // Stores the page this request was sent for. The failure callbacks undo the increment
            // only if page still equals it, so a refresh that reset page to 1 is not lowered.
            // Example: a failed page 3 falls back to 2, so the next load-more asks for 3 again,
            // and page never drops below 1.
            final int requestedPage = page;
            MApplication.dataManager.send(query, new ResponseCallback<UserListResponseQuery>(getActivity(), progressDialog) {
                @Override
                public void onSuccess(UserListResponseQuery response, int requestId) {
                    super.onSuccess(response, requestId);
                    handleUserList(response);
                }

                @Override
                public void onCache(UserListResponseQuery response, int requestId) {
                    super.onCache(response, requestId);
                    handleUserList(response);
                }

                @Override
                public void onFailure(String message, int code, int requestId) {
                    super.onFailure(message, code, requestId);
                    if (page == requestedPage && page > 1) {
                        page--;
                    }
                    // A failed request shows the no-data view only when nothing has been loaded;
                    // rows already shown stay as they are.
                    if (users.size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        noNetText.setVisibility(View.GONE);
                        recyclerList.setEmptyView(emptyLayout);
                    }
                }

                @Override
                public void onNetworkError(String message, int requestId) {
                    super.onNetworkError(message, requestId);
                    if (page == requestedPage && page > 1) {
                        page--;
                    }
                    onNetFailure();
                }

                @Override
                public void onFinish(int requestId) {
                    super.onFinish(requestId);
                    // Runs after every outcome and stops both the refresh and load-more
                    // indicators.
                    onLoadFinish();
                }
            }, 1);
        }
    }

    private void handleUserList(UserListResponseQuery response) {
        List<User> newData = response.getUsers();
        // totalCount comes from each response, and onLoadMore compares the loaded count against
        // it.
        totalCount = response.getTotal();
        // Page 1 replaces the list and later pages append. The adapter is updated after every
        // response.
        if (page == 1) {
            users.clear();
        }
        if (newData != null && newData.size() > 0) {
            users.addAll(newData);
        }
        userAdapter.setData(users);
        // An empty result on page 1 shows the no-data text, not the no-network text.
        if (users.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            noNetText.setVisibility(View.GONE);
            recyclerList.setEmptyView(emptyLayout);
        }
    }

    /**
     * The no-network message replaces the list only when it is empty; rows already loaded stay
     * visible after a network error.
     */
    public void onNetFailure() {
        if (users.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            noNetText.setVisibility(View.VISIBLE);
        }
    }

    public void onLoadFinish() {
        progressDialogDismiss();
        recyclerList.refreshComplete();
        recyclerList.loadMoreComplete();
    }

    /**
     * Builds the choices with the ids that submitAttendance sends as the status: 1, 2, 3 and 5.
     * The student's current state is left out, so for state 2 the options are ids 1, 3 and 5.
     * States 4, 6 and 7 offer all four, and any other state gives an empty picker.
     */
    private void showStatusPicker(final long userId) {
        List<Item> items = new ArrayList<>();
        final Item lateItem, leaveEarlyItem, absentItem, normalItem;
        lateItem = new Item();
        lateItem.setId(2L);
        lateItem.setName("迟到");
        leaveEarlyItem = new Item();
        leaveEarlyItem.setId(3L);
        leaveEarlyItem.setName("早退");
        absentItem = new Item();
        absentItem.setId(1L);
        absentItem.setName("旷课");
        normalItem = new Item();
        normalItem.setId(5L);
        normalItem.setName("正常");
        switch (state) {
            case 1:
                items.add(lateItem);
                items.add(leaveEarlyItem);
                items.add(normalItem);
                break;
            case 2:
                items.add(absentItem);
                items.add(leaveEarlyItem);
                items.add(normalItem);
                break;
            case 3:
                items.add(absentItem);
                items.add(lateItem);
                items.add(normalItem);
                break;
            case 5:
                items.add(absentItem);
                items.add(lateItem);
                items.add(leaveEarlyItem);
                break;
            case 4:
            case 6:
                items.add(absentItem);
                items.add(lateItem);
                items.add(leaveEarlyItem);
                items.add(normalItem);
                break;
            case 7:
                items.add(absentItem);
                items.add(lateItem);
                items.add(leaveEarlyItem);
                items.add(normalItem);
                break;
        }
        ListPickerDialog<Item> pickerDialog = new ListPickerDialog<>(getActivity());
        pickerDialog.setItemClickListener(new ListPickerDialog.ItemClickListener<Item>() {
            @Override
            public void onItemClick2(View view, Item entity, int position) {
                // The chosen item's id is narrowed to int and used as the new status.
                submitAttendance((int) entity.getId(), userId);
            }
        });
        pickerDialog.showItems(items);
    }

    private void initItemClick() {
        userAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only users with role 1, or a type matching WeekFormatter.matchesGroupB, may
                // change a status, and never while state is 4. The position is reduced by one
                // because XRecyclerView puts its refresh header at position 0.
                if (AppConstants.currentUser.getRole() == 1 || WeekFormatter.matchesGroupB(AppConstants.currentUser.getType())) {
                    if (state == 4) {
                        return;
                    }
                    showStatusPicker(userAdapter.getItem(position - 1).getId());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes handleUserList replace the list instead of appending to it.
        page = 1;
        loadUsers();
    }

    public void update(long curriculumId, long attendanceOfficerId) {
        this.attendanceOfficerId = attendanceOfficerId;
        this.curriculumId = curriculumId;
        // When the fragment is not attached, only the ids are stored, and onViewCreated loads with
        // them later.
        if (getActivity() != null) {
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Stops when every row is loaded: with a total of 25 and 25 rows there is no request. The
        // toast and loadMoreComplete are posted to run after the current callback returns.
        if (users != null && users.size() >= totalCount) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(context, "没有更多数据");
                    recyclerList.loadMoreComplete();
                }
            });
        } else {
            page++;
            loadUsers();
        }

    }


    private void submitAttendance(int status, long userId) {
        final Submit2RequestQuery submit2RequestQuery = new Submit2RequestQuery();
        submit2RequestQuery.setNamespace("ManualAttendanceSubmit");
        // QueryAction.fromValue turns the picker id into the request action; this fragment handles
        // only a successful result.
        submit2RequestQuery.setAction(QueryAction.fromValue(status));
        submit2RequestQuery.setId(userId);
        submit2RequestQuery.setCurriculumId(curriculumId);
        MApplication.dataManager.send(submit2RequestQuery, new ResponseCallback<ResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(ResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                handleSubmitResult(response);
            }
        });

    }

    /**
     * Shows a toast and broadcasts refresh actions for the attendance and home screens; this list
     * itself is not reloaded here.
     */
    private void handleSubmitResult(ResponseQuery response) {
        ToastUtils2.show(getActivity(), "修改成功");
        getActivity().sendBroadcast(new Intent(AppConstants.IntentActions.ACTION_REFRESH_ATTENDANCE));
        getActivity().sendBroadcast(new Intent(AppConstants.IntentActions.ACTION_REFRESH_HOME));
    }

    /**
     * Tapping the empty view retries from page 1.
     */
    @OnClick(R.id.ll_empty)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_empty:
                onRefresh();
                break;
        }
    }
}
