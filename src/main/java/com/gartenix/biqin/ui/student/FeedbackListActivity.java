/*
 * Shows a paged list of feedback reports for one class or subject, which it reads from the
 * launching intent's bundle. The first page is requested in onCreate, and pull-to-refresh and
 * load-more send the same request for other page numbers. Answers arrive through callbacks:
 * onSuccess and onCache pass list data to showReports, and onFailure and a non-zero status show
 * the no-network view. All of these share pageNumber, totalCount and the reports list, which the
 * adapter also holds.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Report;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ReportListRequest;
import com.gartenix.business.packet.ReportListResponse;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FeedbackAdapter;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_personal_reminder)
public class FeedbackListActivity extends BaseActivity implements XRecyclerView.LoadingListener {



    @Resource(R.id.rv_message)//列表数据RecyclerView
    public XRecyclerView mRv;

    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;

    private FeedbackAdapter reportAdapter;


    private long classId;
    private long subjectId;

    private int pageIndex = 1;

    private int totalCount;
    private List<Report> reports = new ArrayList<Report>();

    private int pageStart = 1;

    private int pageNumber = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("反馈列表");

        // With no bundle, both ids stay 0 and requestReports sends an empty Where.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            subjectId = bundle.getLong("subjectId");
            classId = bundle.getLong("classId");
        }

        initView();
        requestReports();
    }

    private void initView() {


        reportAdapter = new FeedbackAdapter(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(reportAdapter);
        mRv.setLoadingListener(this);

        // The adapter gets the same list instance that showReports later fills.
        reportAdapter.setData(reports);

    }


    private void requestReports() {
        ReportListRequest request = new ReportListRequest();
        ListRequestQuery listRequestQuery = request.getQuery();
        Table table = listRequestQuery.getTable();
        Where where = new Where();
        // Only one filter is sent, and classId wins: classId 5 with subjectId 3 filters on class 5
        // alone.
        if (classId > 0) {
            where.setClassId(classId);
        } else if (subjectId > 0) {
            where.setSubjectId(subjectId);
        }
        table.setWhere(where);
        table.setPage(pageNumber);
        listRequestQuery.setTable(table);
        // Request code 0. The reply comes back through the onStart, onSuccess or onFailure,
        // onCache and onFinish callbacks below.
        MApplication.apiRequest.send(request, this, ReportListResponse.class, 0);
    }

    public void onSuccess(ReportListResponse response, int requestCode) {

        if (response.getQuery().getStatus() == 0) {
            showReports(response, requestCode);
        } else {
            // This steps back the page that failed, so the next load-more asks for it again: a
            // failed page 3 sets pageNumber to 2, and onLoadMore raises it back to 3.
            if (pageNumber > 1) {
                pageNumber--;
            }
            emptyLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            noNetText.setVisibility(View.VISIBLE);
        }
    }

    private void showReports(ReportListResponse response, int requestCode) {

        List<Report> reportList = response.getQuery().getReports();
        // onLoadMore compares totalCount with the list size to decide whether another page exists.
        totalCount = response.getQuery().getTotal();
        // Page 1 replaces the list, as on refresh, and later pages append to it.
        if (pageNumber == 1) {
            reports.clear();
        }
        if (reportList != null && reportList.size() > 0) {
            reports.addAll(reportList);
            reportAdapter.setData(reports);
        }
        // The empty view is shown only when nothing at all is loaded.
        if (reports.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            noNetText.setVisibility(View.GONE);
            mRv.setEmptyView(emptyLayout);
        }
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
        // Both indicators are ended because this callback doesn't know whether a refresh or a
        // load-more started the request.
        mRv.refreshComplete();
        mRv.loadMoreComplete();
    }

    public void onFailure(int requestCode) {
        if (pageNumber > 1) {
            pageNumber--;
        }
        mRv.setEmptyView(emptyLayout);
        emptyLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        noNetText.setVisibility(View.VISIBLE);
    }

    public void onCache(ReportListResponse response, int requestCode) {
        // The cache fills an empty list only; a later page's network answer appends itself.
        if (reports.isEmpty()) {
            showReports(response, requestCode);
        }
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestReports();
        // The toast and refreshComplete run after one second, whatever the request's outcome.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ToastUtils2.show(getApplicationContext(), "刷新完成");

                mRv.refreshComplete();
            }
        }, 1000L);
        progressDialogDismiss();
    }

    @Override
    public void onLoadMore() {
        // totalCount is 0 until a response arrives, so an empty list with no answer yet counts as
        // complete (0 >= 0). With 20 of 20 loaded, the toast is posted and no request is sent.
        if (reports != null && reports.size() >= totalCount) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    mRv.loadMoreComplete();
                }
            });
        } else {
            pageNumber++;
            requestReports();
        }
    }
}
