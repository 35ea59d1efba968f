/*
 * Lists departments with their attendance rate for the view type and time given in the "type" and
 * "dayTime" arguments. The data comes from a DepartmentAttendanceList query whose action follows
 * the view type. Each network or cached response replaces the whole departments list that the
 * adapter shows, and update reloads from page 1 with a new sort order. Tapping a row opens the
 * class list for that department with its id, name, time and view type. A RESULT_OK from that
 * screen finishes the host activity with that result.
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
import com.gartenix.biqin.ui.attendance.LeaderWeekOrMonthFacultyClassListActivity;
import com.gartenix.business.model.Department;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.DepartmentListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_list)
public class WeekMonthDepartmentFragment extends BaseListFragment {

    /**
     * Backing list shared with the adapter and handed to the base class through getDataList.
     */
    protected List<Department> departments;
    private WeekMonthDepartmentAdapter adapter;
    private String dayTime;
    /**
     * Chooses the query action and is passed on to the class list screen. It reads as 0 if the
     * argument is missing.
     */
    private int type;
    /**
     * Sort order for every request. It stays 2 until update changes it.
     */
    private int orderType=2;

    @Override
    protected List getDataList() {
        return departments;
    }


    /**
     * Both values travel through the arguments and are read back in onViewCreated before the first
     * load.
     */
    public static WeekMonthDepartmentFragment newInstance(int type, String dayTime) {
        Bundle bundle = new Bundle();
        bundle.putString("dayTime", dayTime);
        bundle.putInt("type", type);
        WeekMonthDepartmentFragment fragment = new WeekMonthDepartmentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayTime = getArguments().getString("dayTime");
        type = getArguments().getInt("type");
        departments = new ArrayList<>();
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        adapter = new WeekMonthDepartmentAdapter(getActivity(), departments);
        recycler_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The click position is one past the list index, so position 1 maps to the first
                // department.
                Department item = adapter.getItem(position - 1);
                bundle.putLong("id", item.getId());
                bundle.putString("name",item.getName());
                bundle.putString("time", dayTime);
                bundle.putInt("type", type);
                switchToActivityForResult(LeaderWeekOrMonthFacultyClassListActivity.class,bundle,1);
            }
        });
        loadData();
    }

    /**
     * Does nothing when the order is unchanged. Otherwise it records the new order, resets
     * pageIndex to 1 and reloads.
     */
    public void update(int orderType){
        if(orderType!=this.orderType) {
            this.orderType = orderType;
            pageIndex = 1;
            loadData();
        }
    }

    @Override
    protected void loadData() {
        loadDepartments();
    }

    private void loadDepartments() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("DepartmentAttendanceList");
        // The action is derived from the view type, so the same query namespace serves different
        // periods.
        query.setAction(QueryAction.fromType(type));
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setOrderType(orderType);
        Where where = new Where();
        where.setTime(dayTime);
        table.setWhere(where);
        MApplication.dataManager.send(query, new ResponseCallback<DepartmentListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(DepartmentListResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                // Stores the response total in pageSize for the base class.
                pageSize = response.getTotal();
                List<Department> newDepartments = response.getDepartments();
                if (newDepartments == null) {
                    newDepartments = new ArrayList<>();
                }
                // Replaces the whole list whatever pageIndex is, so only the latest response is
                // ever shown. A null list becomes an empty one and shows the empty state.
                departments.clear();
                departments.addAll(newDepartments);
                adapter.setData(departments);
                if(departments.size()==0){
                    showEmptyState();
                }
            }
            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // pageIndex is not rolled back here; the only effect is the no-network state.
                showNoNetState();
            }

            @Override
            public void onCache(DepartmentListResponseQuery response, int requestId) {
                // A cached response fills the list the same way a network one does, so whichever
                // is handled last stays on screen.
                super.onCache(response, requestId);
                pageSize = response.getTotal();
                List<Department> newDepartments = response.getDepartments();
                if (newDepartments == null) {
                    newDepartments = new ArrayList<>();
                }
                departments.clear();
                departments.addAll(newDepartments);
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
        }, 1);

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
     * Binds each department name and its formatted attendance percentage into the common
     * attendance row.
     */
    class WeekMonthDepartmentAdapter extends BaseRecyclerAdapter<Department> {

        public WeekMonthDepartmentAdapter(Context context, List<Department> items) {
            super(context, items);
        }

        public WeekMonthDepartmentAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Department item, int position) {
            TextView nameView = holder.getView(R.id.tv_item_name);
            TextView attendanceView = holder.getView(R.id.tv_item_attendance);
            nameView.setText(item.getName());
            attendanceView.setText(DensityUtil.formatDecimal(item.getAttendance()) + "%");
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_attendance_common;
        }
    }
}
