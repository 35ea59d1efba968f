/*
 * Lists the classes of one department with their attendance rate for the week or month given in
 * the launch bundle, and opens a class's student attendance when a row is tapped. onCreate reads
 * the department id, title, type and time from the bundle. It then builds the adapter over the
 * shared squads list and starts the first load. loadSquadList sends a query whose cache and
 * network callbacks fill that same list; paging, sort order, progress dialog and refresh state
 * come from the base list activity. When the opened screen returns RESULT_OK, this one passes the
 * result on and closes.
 */
package com.gartenix.biqin.ui.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Squad;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SquadListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import unnamed.ListDividerDecoration;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;

/**
 * 选择班级考勤,部门为单位
 */
@ContentView(R.layout.activity_class_attendance_list)
public class LeaderWeekOrMonthFacultyClassListActivity extends BaseListActivity {

    /**
     * Department whose classes are queried; it is read from the bundle's "id" and sent as the
     * Where filter.
     */
    private long departmentId;
    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.title_text_sub)
    TextView subtitleText;

    /**
     * Backing list shared with the adapter and returned by getDataList. It is null until onCreate
     * assigns it, and every response callback clears or appends to this same instance.
     */
    protected List<Squad> squads;
    private SquadAdapter adapter;
    /**
     * Raw period type from the bundle. It picks the query action and the subtitle form, and is
     * passed unchanged to the student screen.
     */
    private int type;
    /**
     * Period value from the bundle, used as the subtitle text, as the query's time filter and as
     * the extra passed on a tap.
     */
    private String time;

    @Override
    protected List getDataList() {
        return squads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBar(toolbar);
        Bundle bundle = getIntentBundle();
        String title = bundle.getString("name");
        departmentId = bundle.getLong("id");
        type = bundle.getInt("type");
        time = bundle.getString("time");
        setTitle(title);//部门名
        // Type 3 shows a month from the last two characters of time, so a time ending in "09"
        // reads 09月. Any other type shows a week number, so "5" reads 第5周.
        if (3 == type) {
            subtitleText.setText(time.substring(time.length() - 2) + "月");
        } else {
            subtitleText.setText("第" + time + "周");
        }
        squads = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
        adapter = new SquadAdapter(LeaderWeekOrMonthFacultyClassListActivity.this, squads);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("time", time);
                // The clicked position is one more than the squad's list index, so position 1
                // opens the first squad.
                bundle.putString("name", adapter.getItem(position - 1).getName());
                bundle.putInt("type", type);
                bundle.putLong("id", adapter.getItem(position - 1).getId());
                // Request code 1; a RESULT_OK reply is handled in onActivityResult.
                switchToActivityForResult(ClassStudentAttendanceActivity.class,bundle, 1);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        loadSquadList();
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    private void loadSquadList() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("SquadAttendanceList");
        // The action follows the period type, so the same namespace serves each type.
        query.setAction(QueryAction.fromType(type));
        Table table = query.getTable();// 参数
        // pageIndex and sortOrder are base-class fields read when the query is sent. pageIndex
        // also decides below whether a reply replaces or extends the list.
        table.setPage(pageIndex);// 分页
        table.setOrderType(sortOrder);// 排序
        Where w = new Where();
        w.setDepartmentId(departmentId);
        w.setTime(time);
        table.setWhere(w);
        MApplication.dataManager.send(query, new ResponseCallback<SquadListResponseQuery>(this,
                progressDialog) {
            @Override
            public void onSuccess(SquadListResponseQuery result, int method) {
                super.onSuccess(result, method);

                // totalCount is a base-class field set from the server's total.
                totalCount = result.getTotal();

                List<Squad> response = result.getSquads();
                // A missing squad list is treated as empty, so a first page still clears the list
                // and can show the no-data view.
                if (response == null) {
                    response = new ArrayList<>();
                }
                // The first page replaces the whole list; later pages are appended to it.
                if (pageIndex <= 1) {
                    squads.clear();
                }
                squads.addAll(response);
                adapter.setData(squads);
                // The no-data view appears only when the whole accumulated list is empty, not when
                // a later page adds nothing.
                if (squads.size() == 0) {
                    showNoDataView();
                }
            }

            @Override
            public void onCache(SquadListResponseQuery result, int method) {
                super.onCache(result, method);
                // A later page's cached copy is left out; its network answer appends it.
                if (pageIndex > 1) {
                    return;
                }
                totalCount = result.getTotal();

                List<Squad> response = result.getSquads();
                if (response == null) {
                    response = new ArrayList<>();
                }
                squads.clear();
                squads.addAll(response);
                adapter.setData(squads);
                if (squads.size() == 0) {
                    showNoDataView();
                }
            }

            @Override
            public void onFailure(String error, int method) {
                super.onFailure(error, method);
                // Any failure shows the no-network view, whatever the error text.
                showNoNetView();
            }

            @Override
            public void onFinish(int method) {
                super.onFinish(method);
                // Stops the refresh state through the base class once the request finishes.
                finishRefresh();
            }

        }, 1);
    }

    /**
     * Binds each Squad to a row holding its name and its attendance, formatted by
     * DensityUtil.formatNumber with a percent sign added.
     */
    static class SquadAdapter extends BaseRecyclerAdapter<Squad> {

        public SquadAdapter(Context context) {
            super(context);
        }

        public SquadAdapter(Context context, List<Squad> list) {
            super(context, list);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Squad squad, int position) {
            TextView classNameTV = holder.getView(R.id.tv_item_name);
            TextView attendanceTV = holder.getView(R.id.tv_item_attendance);
            classNameTV.setText(squad.getName());
            attendanceTV.setText(DensityUtil.formatNumber(squad.getAttendance()) + "%");
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_attendance_common;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is passed back to this screen's caller before it closes; other results
        // leave it open.
        if (RESULT_OK == resultCode) {
            setResult(resultCode);
            finish();
        }
    }

}
