/*
 * Shows a paged list of classes with attendance data, optionally filtered by instructor or teacher
 * and by faculty ids from the launching intent. Tapping a row opens RealTimeDetailsActivity with
 * that class's id. loadClassList builds the query from the base list activity's page index and
 * sort order. handleClassList appends the returned classes to classList, or replaces it on page 1,
 * and hands it to the adapter. Cached and live responses both go through the same handler.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ClassListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RealtimeDataAdapter;
import unnamed.ResponseCallback;

/**
 * 教师端-实时数据模块包含的班级列表
 */
@ContentView(R.layout.activity_list)
public class RealTimeDataListActivity extends BaseListActivity implements XRecyclerView.LoadingListener {
    /** 标题 */
    public static final String ARG_TITLE = "title";
    /** 系ID */
    public static final String ARG_FACULTY_ID = "facultyId";
    /** 辅导员ID */
    public static final String ARG_INSTRUCTOR_ID = "instructorId";
    /** 教师ID */
    public static final String ARG_TEACHER_ID = "teacherId";
    @Resource(R.id.toolbar)
    private Toolbar toolbar;

    private RealtimeDataAdapter adapter;
    private List<Class> classList;
    /**
     * Each id is -1 when absent from the intent. Only values above 0 are applied as filters.
     */
    private long facultyId, instructorId, teacherId;

    /**
     * Gives the base list activity the backing list that handleClassList fills.
     */
    @Override
    protected List getDataList() {
        return classList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (toolbar != null) {
            setToolBar(toolbar);
            setTitle("实时数据");
        }

        Bundle intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (intentBundle != null) {
            String title = intentBundle.getString(ARG_TITLE);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            facultyId = intentBundle.getLong(ARG_FACULTY_ID, -1);
            instructorId = intentBundle.getLong(ARG_INSTRUCTOR_ID, -1);
            teacherId = intentBundle.getLong(ARG_TEACHER_ID, -1);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RealtimeDataAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // The detail screen receives the class id under the key "id".
                bundle.putLong("id", adapter.getItem(position-1).getId());
                switchToActivity(RealTimeDetailsActivity.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);

        // classList must exist before loadClassList, which reads its size to record where the new
        // page starts.
        classList = new ArrayList<>();
        loadClassList();
    }

    /** 加载系下班级列表 */
    private void loadClassList() {
        ListRequestQuery request = new ListRequestQuery();
        request.setNamespace("ClassAttendanceList");

        Table table = request.getTable();
        table.setPage(pageIndex);
        table.setOrderType(sortOrder);
        Where where = new Where();
        // 指定辅导员ID时优先依据辅导员ID查询，否则依据教师ID
        if (instructorId > 0) {
            where.setInstructorId(instructorId);
        } else if (teacherId > 0) {
            where.setTeacherId(teacherId);
        }
        // The faculty filter is added on top of whichever person filter was chosen.
        if (facultyId > 0) where.setFacultyId(facultyId);
        // 查询时间数据类型
        where.setTimeType(1);
        table.setWhere(where);
        // Records the list length when the request is sent. Each callback trims the list back to
        // it before handling, so a cached page followed by the live one is not added twice. For
        // example, with 20 rows and page 2 requested, pageStart is 20; a cache hit grows the list
        // to 40, and the live result first trims it back to 20.
        final int pageStart = classList.size();

        MApplication.dataManager.send(request, new ResponseCallback<ClassListResponseQuery>(
                this, progressDialog) {
            @Override
            public void onSuccess(ClassListResponseQuery response, int requestCode) {
                super.onSuccess(response, requestCode);
                if (classList.size() > pageStart) classList.subList(pageStart, classList.size()).clear();
                handleClassList(response);
            }

            @Override
            public void onCache(ClassListResponseQuery response, int requestCode) {
                super.onCache(response, requestCode);
                // Cached and live results share one handler. On page 1 each call clears the list
                // first, so a cache hit followed by the network result does not duplicate rows.
                // Later pages drop rows already added for the same page before appending.
                if (classList.size() > pageStart) classList.subList(pageStart, classList.size()).clear();
                handleClassList(response);
            }

            @Override
            public void onFailure(String msg, int requestCode) {
                super.onFailure(msg, requestCode);
                // Shows the no-network view on failure; onFinish still ends the refresh.
                showNoNetView();
            }

            @Override
            public void onFinish(int requestCode) {
                super.onFinish(requestCode);
                // Runs after success or failure to stop the refresh indicator.
                finishRefresh();
            }
        });
    }

    /** 处理班级列表 */
    private void handleClassList(ClassListResponseQuery response) {
        // On page 1 the list is cleared even after the trim, so a fresh load replaces everything.
        // An empty result then shows the no-data view.
        totalCount = response.getTotal();
        if (pageIndex == 1) {
            classList.clear();
        }
        if (response.getClasses() != null) {
            classList.addAll(response.getClasses());
        }

        adapter.setData(classList);
        if (classList.size() == 0) {
            showNoDataView();
        }
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    /**
     * Re-runs the same query with the current page index and sort order.
     */
    @Override
    protected void loadData() {
        loadClassList();
    }
}
