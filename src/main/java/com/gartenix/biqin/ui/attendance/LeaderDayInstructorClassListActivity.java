/*
 * Lists the classes one instructor has in a given period of a given day and opens a class's
 * attendance details when one is tapped. onCreate reads the date text, weekday, period, instructor
 * name and id from the launch bundle and shows them in the toolbar. It then builds the squad
 * adapter over squads and starts loading. loadSquads asks the SquadAttendanceList namespace for
 * the page in pageIndex, filtered by time, period and instructor id, and its callbacks fill squads
 * or show the empty or offline view.
 */
package com.gartenix.biqin.ui.attendance;

import android.app.Activity;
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
import unnamed.ListDividerDecoration;
import unnamed.QueryAction;
import unnamed.ResponseCallback;

/**
 * 辅导老师班级列表
 *
 */
@ContentView(R.layout.activity_class_attendance_list)
public class LeaderDayInstructorClassListActivity extends BaseListActivity {

    @Resource(R.id.toolbar)
    Toolbar toolbar;

    @Resource(R.id.title_text_sub)
    TextView subtitleText;

    /**
     * Bundle key for the weekday text; LeaderDayInstructorListActivity writes its weekday under
     * the same "week" key.
     */
    public static final String KEY_WEEK = "week";

    protected List<Squad> squads;
    private LeaderWeekOrMonthFacultyClassListActivity.SquadAdapter adapter;

    private long instructorId;
    private int section;
    private String time;

    @Override
    protected List getDataList() {
        return squads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolBar(toolbar);

        // Missing keys fall back to Bundle defaults: 0 for section and id, and null for strings,
        // which prints as "null" in the subtitle.
        Bundle bundle = this.getIntentBundle();
        this.section = bundle.getInt("section");
        String weekday = bundle.getString(KEY_WEEK);
        this.time = bundle.getString("time");
        String instructor = bundle.getString("name");
        this.instructorId = bundle.getLong("id");
        setTitle(instructor);
        // For section 3 the subtitle is the time, a space, the weekday and then " 第3节".
        subtitleText.setText(this.time + " " + weekday + " 第" + this.section + "节");

        this.squads = new ArrayList<>();

		this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
        this.adapter = new LeaderWeekOrMonthFacultyClassListActivity.SquadAdapter(this, squads);
        this.recyclerView.setAdapter(adapter);
        this.adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle1 = new Bundle();
                // The click position is one ahead of the list index, so position - 1 picks the
                // tapped class. Its id, this screen's section and its time go to the details
                // screen under request code 1.
                bundle1.putLong("id", adapter.getItem(position - 1).getId());
                bundle1.putInt("section", section);
                bundle1.putString("time", time);
                switchToActivityForResult(AttendanceDetailsActivity.class, bundle1, 1);
            }
        });

        this.loadData();
    }

    @Override
    protected void loadData() {
        this.loadSquads();
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }


    private void loadSquads() {

        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("SquadAttendanceList");
        query.setAction(QueryAction.ONE);

        Table table = query.getTable();
        table.setPage(this.pageIndex);
        table.setOrderType(this.sortOrder);

        Where where = new Where();
        where.setTime(this.time);
        where.setSection(this.section);
        where.setInstructorId(this.instructorId);
        table.setWhere(where);

        MApplication.dataManager.request(query, new ResponseCallback<SquadListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(SquadListResponseQuery responseQuery, int requestId) {
                super.onSuccess(responseQuery, requestId);

                totalCount = responseQuery.getTotal();
                // Page 1 replaces the list and later pages append to it, so 10 rows held plus 10
                // more from page 2 gives 20.
                if (pageIndex == 1) {
                    squads.clear();
                }
                if (responseQuery.getSquads() != null) {
                    squads.addAll(responseQuery.getSquads());
                }
				adapter.notifyDataSetChanged();
                if(squads.size()==0){
                    showNoDataView();
                }
            }

            @Override
            public void onCacheSuccess(SquadListResponseQuery query, int requestId) {
                super.onCacheSuccess(query, requestId);
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (!squads.isEmpty()) {
                    return;
                }
                // This point is reached only with an empty list, so clearing for page 1 changes
                // nothing here. If onSuccess later runs for page 1, it clears these cached rows
                // before adding its own, so they are not listed twice.
                totalCount = query.getTotal();
                if (pageIndex == 1) {
                    squads.clear();
                }

                if (query.getSquads() != null) {
                    squads.addAll(query.getSquads());
                }
				adapter.notifyDataSetChanged();
                if(squads.size()==0){
                    showNoDataView();
                }
            }

            @Override
            public void onFailure(String error, int requestId) {
                super.onFailure(error, requestId);
                // A failed page beyond the first is taken back off pageIndex, so 3 becomes 2; page
                // 1 stays 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetView();
            }

            @Override
            public void onError(String error, int errorCode, int requestId) {
                super.onError(error, errorCode, requestId);

                // An error shows the empty view only when nothing is listed; rows already loaded
                // stay on screen.
                if(squads.size()==0){
                    showNoDataView();
                }
            }

            @Override
            public void onFinish(int requestId) {
                super.onFinish(requestId);
                finishRefresh();
            }
        });
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the details screen is copied to this screen's result and this screen
        // closes, so the same result reaches whatever started it.
        if (Activity.RESULT_OK == resultCode) {
            setResult(resultCode);
            this.finish();
        }
    }
}
