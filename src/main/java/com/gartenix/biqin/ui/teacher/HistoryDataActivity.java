/*
 * Lists class attendance for one faculty page by page and opens the per-class history query screen
 * on tap. onCreate reads facultyId, title and timeType from the intent bundle, builds the adapter
 * on the classes list and calls loadClasses. loadData calls loadClasses again, which uses the
 * inherited pageIndex and sortOrder. A request may be answered from the cache and from the
 * network. Both answers go through handleClassList, which resets or trims the list before adding
 * the page and updates totalCount.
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
import unnamed.HistoryAdapter;
import unnamed.ResponseCallback;

@ContentView(R.layout.activity_history_data)
public class HistoryDataActivity extends BaseListActivity implements BaseRecyclerAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
    private HistoryAdapter classAdapter;
    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    private List<Class> classes;
    private long facultyId;
    /**
     * Default 5, but overwritten from the bundle whenever one is present; a missing key gives 0,
     * and loadClasses then sends no time filter.
     */
    private int timeType = 5;

    @Override
    protected List getDataList() {
        // Returns the same list the adapter was given and that handleClassList edits.
        return classes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            facultyId = bundle.getLong("facultyId");
            String title = bundle.getString("title");
            timeType = bundle.getInt("timeType");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        classes = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        classAdapter = new HistoryAdapter(this, classes);
        classAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(classAdapter);
        loadClasses();
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // The click position is shifted down by one for each of the three reads.
        bundle.putLong("id", classAdapter.getItem(position - 1).getId());
        bundle.putString("title", classAdapter.getItem(position - 1).getName());
        bundle.putFloat("attendance", classAdapter.getItem(position - 1).getAttendance());

        switchToActivity(HistoryUserDataQueryActivity.class, bundle);
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    @Override
    protected void loadData() {
        loadClasses();
    }

    private void loadClasses() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ClassAttendanceList");
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setOrderType(sortOrder);
        Where where = new Where();
        // An id of zero or less sends no faculty filter.
        if (facultyId > 0) {
            where.setFacultyId(facultyId);
        }
        if (timeType > 0) {
            where.setTimeType(timeType);
        }
        table.setWhere(where);
        // Captured when the request is built: page 1 gives 0, and page 3 with 40 classes loaded
        // gives 40, the index where this page's rows begin.
        final int startSize = pageIndex == 1 ? 0 : classes.size();

        MApplication.dataManager.request(query, new ResponseCallback<ClassListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(ClassListResponseQuery responseQuery, int requestCode) {
                super.onSuccess(responseQuery, requestCode);
                handleClassList(responseQuery, startSize);
            }

            @Override
            public void onCache(ClassListResponseQuery responseQuery, int requestCode) {
                super.onCache(responseQuery, requestCode);
                // Cached and network results go through the same handler. The list is cut back to
                // its size before this page, which keeps the second response from doubling it.
                handleClassList(responseQuery, startSize);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                super.onFailure(message, requestCode);
                // A failed request switches the screen to the no-network view.
                showNoNetView();
            }

            @Override
            public void onFinish(int requestCode) {
                super.onFinish(requestCode);
                finishRefresh();
            }
        });
    }

    private void handleClassList(ClassListResponseQuery responseQuery, int startSize) {
        if (pageIndex == 1) {
            classes.clear();
        } else if (classes.size() > startSize) {
            // Example: startSize is 20 and a cached page has grown the list to 30; the network
            // reply cuts it back to 20 and then adds its own rows.
            classes.subList(startSize, classes.size()).clear();
        }
        // A null class list adds nothing, but the total is still updated.
        if (responseQuery.getClasses() != null) {
            classes.addAll(responseQuery.getClasses());
        }
        totalCount = responseQuery.getTotal();
        // The empty view appears only when nothing is loaded at all, not when a later page comes
        // back empty.
        if (classes.size() == 0) {
            showNoDataView();
        }
        classAdapter.setData(classes);
    }
}
