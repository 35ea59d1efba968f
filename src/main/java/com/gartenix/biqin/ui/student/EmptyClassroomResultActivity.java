/*
 * Shows the classrooms that are free on the date and periods chosen in EmptyClassroomActivity,
 * built on BaseListActivity's list scaffolding (recyclerView, pageIndex, totalCount and the empty
 * and no-network views). onCreate reads the bundle and turns its yyyy/MM/dd date into a title and
 * into the yyyy-MM-dd string sent to the server. It then gives the adapter the period range and
 * calls loadClassrooms. That method sends one ClassroomList query through the app's data manager;
 * its callback passes replies to handleResult, ends refresh in onFinish and shows the no-network
 * view on failure. The loadData override issues the same query again.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Classroom;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ClassroomListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;

/**
 * 空教室查询结果
 */
@ContentView(R.layout.activity_empty_classroom_result)
public class EmptyClassroomResultActivity extends BaseListActivity implements XRecyclerView.LoadingListener {

    /**
     * Returned by getDataList; it is created in onCreate after the adapter, so it is null before
     * then.
     */
    private List<Classroom> classrooms;
    private EmptyClassroomResultActivity.ClassroomAdapter adapter;

    private int startIndex;
    private int endIndex;

    /**
     * Stays null if the incoming date fails to parse, and that null is then sent as the timestamp.
     */
    private String dateString;

    /**
     * Bundle.getLong returns 0 for a missing key, which is what arrives when the all-classrooms
     * entry or no campus was chosen.
     */
    private long campusId;

    @Override
    protected List getDataList() {
        return classrooms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a bundle this block is skipped, leaving the period bounds and campusId at 0 and
        // dateString null.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            String dateKey = bundle.getString("time");
            startIndex = bundle.getInt("startIndex");
            endIndex = bundle.getInt("endIndex");
            campusId = bundle.getLong("campusId");

            // The same yyyy/MM/dd input is reformatted twice: into yyyy年MM月dd日 for the title and
            // into yyyy-MM-dd for the query. A parse failure leaves the default title or a null
            // dateString.
            SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat openDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String dateText = newDateFormat.format(oldDateFormat.parse(dateKey));
                if (!TextUtils.isEmpty(dateText)) {
                    setTitle(dateText);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                dateString = openDateFormat.format(oldDateFormat.parse(dateKey));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        adapter = new EmptyClassroomResultActivity.ClassroomAdapter(this);
        // convert() reads these fields for rows without a single named free period, so they are
        // copied before any data arrives.
        adapter.startIndex = startIndex;
        adapter.endIndex = endIndex;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        classrooms = new ArrayList<>();
        adapter.setData(classrooms);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        recyclerView.setLoadingListener(this);
        // Load-more is turned off because one request with a limit of 10000 is expected to return
        // every row.
        recyclerView.setLoadingMoreEnabled(false);

        // classrooms was created just above and is empty, so this branch always runs and sets up
        // the no-free-classroom view before the request is sent.
        if (classrooms.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);// 用于显示无数据界面
            noDataView.setText("当前查询节数没有空教室");// 用于显示无数据界面
            noNetView.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyLayout);
        }

        loadClassrooms();
    }

    private void loadClassrooms() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ClassroomList");
        query.setAction(QueryAction.TWO);
        Where where = new Where();
        where.setTimestamp(dateString);
        where.setStartClassIndex(startIndex);
        where.setEndClassIndex(endIndex);
        where.setCampusId(campusId);// 查询某一个校区
        // The query's own Table is filled in, so page, limit and filter travel with the query
        // object.
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setLimit(10000);
        table.setWhere(where);

        // Each override calls super first, so ResponseCallback's own handling, which is given the
        // progress dialog, runs before this screen's work.
        MApplication.dataManager.send(query, new ResponseCallback<ClassroomListResponseQuery>(this, progressDialog){
            @Override
            public void onSuccess(ClassroomListResponseQuery responseQuery, int index) {
                super.onSuccess(responseQuery, index);
                handleResult(responseQuery);
            }

            @Override
            public void onFinish(int method) {
                super.onFinish(method);
                finishRefresh();
            }

            @Override
            public void onFailure(String errorMessage, int method) {
                super.onFailure(errorMessage, method);
                showNoNetView();
            }
        });
    }

    @Override
    protected void loadData() {
        loadClassrooms();
    }

    @Override
    protected boolean hasScreenMenu() {
        return false;
    }

    private void handleResult(ClassroomListResponseQuery responseQuery) {
        int status = responseQuery.getStatus();
        // Only status 0 changes the list; any other status leaves the rows shown unchanged.
        if (status == 0) {
            totalCount = responseQuery.getTotal();
            if(totalCount == 0){
                showNoDataView();
            }
            List<Classroom> classroomList = responseQuery.getClassrooms();
            // Page 1 replaces the rows; any other pageIndex appends to them.
            if(pageIndex == 1) {
                classrooms.clear();
            }
            if(classroomList != null) {
                // More than 10 rows switches load-more off again; it is already off from onCreate.
                if(classroomList.size() > 10) {
                    this.recyclerView.setLoadingMoreEnabled(false);
                }
                classrooms.addAll(classroomList);
            }
            // The list was edited in place, so the adapter is told to redraw everything.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each Classroom to item_empty_classroom_result, showing the name, the campus and the
     * free periods.
     */
    public static class ClassroomAdapter extends BaseRecyclerAdapter<Classroom> {
        /** The requested range of periods, shown when the server does not name one free period. */
        private int startIndex;
        private int endIndex;

        public ClassroomAdapter(Context context, List<Classroom> list) {
            super(context, list);
        }

        public ClassroomAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Classroom classroom, int i) {
            TextView nameText = (TextView) holder.getView(R.id.tv_item_classroom_result_name);
            TextView campusText = (TextView) holder.getView(R.id.tv_item_classroom_result_campus);
            TextView freedomText = (TextView) holder.getView(R.id.tv_item_classroom_result_free);
            // The campus prefix is removed from the name, e.g. campus "East" and name "East-101"
            // show "101".
            nameText.setText(classroom.getName().replace(classroom.getCampus() + "-", ""));
            campusText.setText(classroom.getCampus());
            // When the server names exactly one free period, that period is shown; otherwise the
            // requested range is used, e.g. 4 and 4 give "4", and 3 and 5 give "3-5".
            if (classroom.getClassIndexs() != null && classroom.getClassIndexs().size() == 1) {
                freedomText.setText(""+String.valueOf(classroom.getClassIndexs().get(0)));
            } else {
                if (startIndex == endIndex) {
                    freedomText.setText(String.valueOf(startIndex));
                } else {
                    freedomText.setText(startIndex + "-" + endIndex);
                }
            }
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_empty_classroom_result;
        }
    }

}
