/*
 * Lists departments with their attendance rate for the day given in the "dayTime" argument, paging
 * through a DepartmentAttendanceList query whose sort order update can change. The base list
 * fragment tracks pageIndex and pageSize and calls loadData. Each page is merged into the shared
 * departments list, which the adapter displays. Tapping a row opens the faculty index screen for
 * that department and day. A RESULT_OK from that screen finishes the host activity with the same
 * result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.attendance.LeaderDayFacultyIndexActivity;
import com.gartenix.business.model.Department;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.DepartmentAttendanceListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_list)
public class DayDepartmentFragment extends BaseListFragment {

    /**
     * Backing list shared with the adapter and returned to the base class by getDataList. It is
     * created in onViewCreated before the first load.
     */
    protected List<Department> departments;
    private DayDepartmentAdapter adapter;
    private String dayTime;
    /**
     * Sort order sent with every request. It starts at 2 and changes only through update.
     */
    private int orderType=2;

    @Override
    protected List getDataList() {
        return departments;
    }


    /**
     * Passes the day to onViewCreated through the arguments. It is sent unchanged as the where
     * clause's time.
     */
    public static DayDepartmentFragment newInstance(String dayTime) {
        Bundle bundle = new Bundle();
        bundle.putString("dayTime", dayTime);
        DayDepartmentFragment fragment = new DayDepartmentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayTime = getArguments().getString("dayTime");
        departments = new ArrayList<>();
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        adapter = new DayDepartmentAdapter(getActivity(), departments);
        recycler_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The click position is one past the list index, so position 1 opens the first
                // department.
                bundle.putLong("id", adapter.getItem(position-1).getId());
                bundle.putString("name",adapter.getItem(position-1).getName());
                bundle.putString("time", dayTime);
                switchToActivityForResult(LeaderDayFacultyIndexActivity.class, bundle,1);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        loadDepartments();
    }

    /**
     * Reloads from page 1 only when the order actually changes, so repeating the current order
     * sends no request. For example, calling update(2) on a new fragment does nothing.
     */
    public void update(int orderType){
        if(orderType!=this.orderType) {
            this.orderType = orderType;
            pageIndex = 1;
            loadData();
        }
    }

    private void loadDepartments() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("DepartmentAttendanceList");
        // The action is always ONE here, because this list has no view type.
        query.setAction(QueryAction.ONE);
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setOrderType(orderType);
        Where where = new Where();
        where.setTime(dayTime);
        table.setWhere(where);
        MApplication.dataManager.send(query, new ResponseCallback<DepartmentAttendanceListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(DepartmentAttendanceListResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                // Stores the response total in pageSize for the base class's paging.
                pageSize = response.getTotal();
                // Page 1 replaces the list, and later pages are appended after what is already
                // loaded. A null department list adds nothing.
                if (pageIndex == 1) {
                    departments.clear();
                }
                List<Department> newDepartments = response.getDepartments();
                if (newDepartments != null) {
                    departments.addAll(newDepartments);
                }
                adapter.setData(departments);
                // The empty state appears only when nothing at all is loaded, not when a later
                // page comes back empty.
                if(departments.size()==0){
                    showEmptyState();
                }
            }
            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // Rolls back the page counter so a retry asks for the same page. Page 1 stays at
                // 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetState();
            }

            @Override
            public void onCache(DepartmentAttendanceListResponseQuery response, int requestId) {
                // A cached response fills an empty list only, through the same merge as a network
                // response; a later page's network answer appends itself.
                super.onCache(response, requestId);
                if (!departments.isEmpty()) {
                    return;
                }
                pageSize = response.getTotal();
                if (pageIndex == 1) {
                    departments.clear();
                }
                List<Department> newDepartments = response.getDepartments();
                if (newDepartments != null) {
                    departments.addAll(newDepartments);
                }
                adapter.setData(departments);
                if(departments.size()==0){
                    showEmptyState();
                }
            }



            @Override
            public void onFinish(int requestId) {
                // Ends the base class's loading state through finishLoading.
                super.onFinish(requestId);
                finishLoading();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK==resultCode){
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    /**
     * Shows each department's name and its attendance, formatted by DensityUtil, followed by a
     * percent sign.
     */
    class DayDepartmentAdapter extends BaseRecyclerAdapter<Department> {

        public DayDepartmentAdapter(Context context, List<Department> items) {
            super(context, items);
        }

        public DayDepartmentAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Department item, int position) {
            TextView attendanceView = holder.getView(R.id.tv_item_attendance);
            TextView nameView = holder.getView(R.id.tv_item_name);
            attendanceView.setText(DensityUtil.formatDecimal(item.getAttendance()) + "%");
            nameView.setText(item.getName());
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_attendance_common;
        }
    }
}
