/*
 * Shows one user's attendance records for a curriculum, one month at a time, in a paged list, and
 * lets the user change a record's status when opened with from equal to 3. newInstance packs the
 * arguments, and onViewCreated reads them back before it builds the list and sends the first
 * request. loadAttendance sends pageIndex and month to the "AttendanceDataList" namespace, and
 * handleItems merges the reply into items; updateTime and refresh reset to page 1 first. A status
 * change goes through changeStatus, a picker dialog and submitStatus, which asks the host activity
 * to refresh on success.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.teacher.IndividualAttendanceDetailActivity;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ItemListResponseQuery;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.fragment_cutschool)
public class AttendanceDetailFragment extends BaseListFragment implements XRecyclerView.LoadingListener {

    private Context context;
    private long curriculumId;
    private List<Item> items;
    private AttendanceDetailAdapter2 adapter;
    /**
     * Raw query action value from the arguments, converted by QueryAction.fromValue on each load.
     */
    private int action;
    /**
     * Month filter sent to the server, formatted as a four-digit year, a dash and a two-digit
     * month; it starts at the current month.
     */
    private String month;
    private long userId;
    /**
     * Only the value 3 enables status editing by row click.
     */
    private int from;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        this.action = getArguments().getInt("action");
        this.curriculumId = getArguments().getLong("curriculumId");
        this.userId = getArguments().getLong("userId");
        this.from = getArguments().getInt("from");
        this.month = new SimpleDateFormat("yyyy-MM").format(new Date());
        items = new ArrayList<>();
        initList();
        loadAttendance();
    }

    /**
     * onViewCreated reads these values back by key, so the keys here and there must match.
     */
    public static AttendanceDetailFragment newInstance(int action,long curriculumId,long userId,int from) {
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putLong("curriculumId", curriculumId);
        args.putLong("userId", userId);
        args.putInt("from", from);
        AttendanceDetailFragment fragment = new AttendanceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List getDataList() {
        return items;
    }

    private void initList() {
        recycler_list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AttendanceDetailAdapter2(getActivity());
        if (from == 3){
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Once settings are loaded and the school end time is already in the past,
                    // clicks do nothing; while settings are not loaded, editing stays open.
                    if (AppConstants.settingResponse != null && DateUtils.parseDate(AppConstants.settingResponse.getSchoolEndTime()).getTime() < new Date().getTime())
                        return;
                    // The list reports positions one higher than the adapter index, so position 1
                    // reads item 0.
                    int status = adapter.getItem(position - 1).getStatus();
                    // The record's own id is passed on and later sent as the curriculum id of the
                    // submit request.
                    long curriID = adapter.getItem(position - 1).getId();
                    changeStatus(status, curriID);
                }
            });
        }
        recycler_list.setAdapter(adapter);
    }

    private void changeStatus(final int currentStatus, final long curriculumId) {
        // Status 4 is the leave state, which the toast says cannot be changed by hand.
        if (currentStatus == 4) {
            ToastUtils2.show(getActivity(), "请假状态不可以手动改变");
        } else {
            // Positions 1 to 3 of this list are sent unchanged as status codes, so absent is 1,
            // late is 2 and leave early is 3; reordering the list would change what is submitted.
            final ArrayList<String> statuses = new ArrayList<>();
            statuses.add("正常");
            statuses.add("旷课");
            statuses.add("迟到");
            statuses.add("早退");
            final ListPickerDialog<String> pickerDialog = new ListPickerDialog<>(getActivity());
            pickerDialog.setItemClickListener(new ListPickerDialog.ItemClickListener<String>() {
                @Override
                public void onItemClick2(View v, String s, int position) {
                    // 第一项“正常”对应状态 5
                    if (position == 0)
                        position = 5;
                    // Example: the record is late (2) and late is picked again, so position 2
                    // equals the current status and only a toast shows; picking normal compares 5
                    // instead of 0.
                    if (currentStatus == position)
                        ToastUtils2.show(getActivity(), "状态没有改变");
                    else {
                        submitStatus(position, curriculumId);
                    }
                }
            });
            pickerDialog.showItems(statuses);
        }
    }

    public void updateTime(String month){
        this.month = month;
        // A new month restarts paging, and handleItems clears the old rows because pageIndex is 1.
        pageIndex = 1;
        loadAttendance();
    }

    private void loadAttendance() {
        ListRequestQuery query = new ListRequestQuery();
        query.setAction(QueryAction.fromValue(action));
        query.setNamespace("AttendanceDataList");
        query.setId(curriculumId);
        Table table = query.getTable();
        // pageIndex comes from BaseListFragment and selects which page the server returns.
        table.setPage(pageIndex);
        Where where = new Where();
        where.setUserId(userId);
        where.setTime(month);
        table.setWhere(where);
        MApplication.dataManager.send(query, new ResponseCallback<ItemListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(ItemListResponseQuery query, int requestCode) {
                super.onSuccess(query, requestCode);
                handleItems(query);
            }

            @Override
            public void onFailure(String errorMsg, int requestCode) {
                super.onFailure(errorMsg, requestCode);
                // Rolls the page back after a failed load-more, so the next attempt asks for the
                // same page again; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetState();
            }

            @Override
            public void onFinish(int requestCode) {
                super.onFinish(requestCode);
                finishLoading();
            }
        });
    }

    private void submitStatus(int status,long curriculumId){
        Submit2RequestQuery query = new Submit2RequestQuery();
        query.setNamespace("ManualAttendanceSubmit");
        // The chosen status is sent as the query action and the user id as the query id, so the
        // record is addressed by userId plus curriculumId.
        query.setAction(QueryAction.fromValue(status));
        query.setId(userId);
        query.setCurriculumId(curriculumId);
        MApplication.dataManager.send(query, new ResponseCallback<ResponseQuery>(getActivity(),progressDialog) {
            @Override
            public void onSuccess(ResponseQuery responseQuery, int requestId) {
                super.onSuccess(responseQuery, requestId);
                ToastUtils2.show(getActivity(),"修改成功");
                // The host must be an IndividualAttendanceDetailActivity because it is cast to
                // call refresh; the OK result tells the activity's caller that data changed.
                getActivity().setResult(Activity.RESULT_OK);
                ((IndividualAttendanceDetailActivity)getActivity()).refresh();
            }

            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                showNoNetState();
            }
        });
    }

    private void handleItems(ItemListResponseQuery query) {
        // Only status 0 counts as success; any other reply leaves the list as it was.
        if (query.getStatus() == 0) {
            List<Item> list = query.getItems();
            // Page 1 replaces the rows and later pages append; a null list adds nothing.
            if (pageIndex == 1)
                items.clear();
            if (list != null)
                items.addAll(list);
            adapter.setData(items);
            // The server's total is stored in pageSize; a total of 0 or less shows the empty state
            // while the list stays bound.
            pageSize = query.getTotal();
            if (pageSize <= 0) {
                showEmptyState();
            }
        }
    }

    public void refresh() {
        pageIndex = 1;
        loadAttendance();
    }

    @Override
    protected void loadData() {
        // Reloads with whatever pageIndex and month are current; this method changes neither.
        loadAttendance();
    }

}
