/*
 * Shows a paged list of the elective courses the student has signed up for, fetched through the
 * app-wide API request object. onCreate wires the list, adapter and pull listeners, then calls
 * loadData for page 1. onRefresh resets page to 1 and onLoadMore advances it; both end in
 * loadData. Replies come back through the ApiCallback methods: onSuccess routes request id 1 to
 * handleResponse, which replaces or extends the shared curriculums list depending on page, while
 * onFailure steps page back and shows the no-network text. onFinish stops both the refresh and the
 * load-more indicators.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.packet.CurriculumListRequest;
import com.gartenix.business.packet.CurriculumListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.BaseRecyclerAdapter;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_list)
public class ElectiveCourseActivity extends BaseActivity implements ApiCallback<CurriculumListResponse>, XRecyclerView.LoadingListener{
    /**
     * The adapter is handed this same list instance, so handleResponse edits it in place and then
     * passes it back to the adapter.
     */
    private ElectiveCourseActivity.CurriculumAdapter adapter;
    private List<Curriculum> curriculums;

    /**
     * Passed to send() and matched in onSuccess's switch; a reply carrying any other id is not
     * handled.
     */
    private static final int REQUEST_CURRICULUM_LIST       = 0x01;
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerView;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    /**
     * One-based page number written into the request's Table; moved by onRefresh and onLoadMore,
     * and moved back when a later page fails.
     */
    private int page = 1;
    /**
     * Total row count from the last status-0 reply; it is 0 until the first such reply arrives.
     */
    private int total;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("已报名的选修课");
        // The adapter is built and attached before the list exists; setData then gives it the
        // empty list so it has data to render from the start.
        adapter = new CurriculumAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        curriculums = new ArrayList<>();
        adapter.setData(curriculums);
        // Item clicks are accepted but do nothing.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setLoadingListener(this);
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Compares rows held with the server total. Example: 20 held and total 20 gives the toast
        // and no request; 10 held and total 25 moves page to 2 and loads. Before any successful
        // reply, 0 >= 0 holds, so load-more only shows the toast.
        if(curriculums != null && curriculums.size() >= total) {
            // Posting through a Handler runs the toast and loadMoreComplete on a later pass of the
            // main looper, not inside the loading callback itself.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(),"没有更多数据");
                    recyclerView.loadMoreComplete();

                }
            });
        } else {
            // The page is advanced before the request is sent. A failure or non-zero status steps it back.
            page++;
            loadData();
        }
    }

    /**
     * 请求服务器数据
     */
    private void loadData() {
        // Each call builds a fresh request carrying only the action and the current page; the page
        // value read here must already be updated by the caller.
        CurriculumListRequest request = new CurriculumListRequest();
        request.getQuery().setAction(QueryAction.TWO);
        Table table = new Table();
        table.setPage(page);
        request.getQuery().setTable(table);
        MApplication.apiRequest.send(request, this, REQUEST_CURRICULUM_LIST);
        // The dialog is shown after send(); it is dismissed in onSuccess, handleResponse or
        // onFailure.
        progressDialogShow();
    }

    /**
     * Only status 0 changes the list or total; any other status steps a later page back and
     * dismisses the progress dialog.
     */
    private void handleResponse(CurriculumListResponse response) {
        int status = response.getQuery().getStatus();
        // Status 0 is the only reply that changes total or the list.
        if (status == 0) {
            total = response.getQuery().getTotal();
            // A total of zero turns the empty layout into the no-data view and hides the
            // no-network text.
            if(total==0){// 用于显示无数据界面
                noDataText.setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.GONE);
                recyclerView.setEmptyView(emptyLayout);
            }
            List<Curriculum> curriculums = response.getQuery().getCurriculums();
            // Page 1 replaces the list, as on refresh or first load; any later page is appended to
            // what is already shown.
            if(page == 1) {
                this.curriculums.clear();
            }
            this.curriculums.addAll(curriculums);
            adapter.setData(this.curriculums);
        } else if (page > 1) {
            page--;
        }
        progressDialogDismiss();
    }

    @Override
    public void onFailure(int requestId) {
        // A failure leaves the list as it was but puts the no-network text in front of the no-data
        // text.
        progressDialogDismiss();
        if (page > 1) {
            page--;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        noNetText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(int method) {

    }

    /**
     * 网络请求成功回调方法
     * @param response
     * @param method
     */
    @Override
    public void onSuccess(CurriculumListResponse response, int method) {
        progressDialogDismiss();
        switch (method) {
            case REQUEST_CURRICULUM_LIST:
                handleResponse(response);
                break;
        }
    }

    @Override
    public void onFinish(int method) {
        // Both indicators are stopped, since the same request serves pull-to-refresh and
        // load-more.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onLoginOut(int method) {

    }

    @Override
    public void onCache(CurriculumListResponse response, int method) {

    }

    @Override
    public void onOptionFast(int errorCode, int method) {

    }

    /**
     * Binds each Curriculum to item_elective_course: subject name, week range, week pattern and
     * classroom.
     */
    class CurriculumAdapter extends BaseRecyclerAdapter<Curriculum> {

        public CurriculumAdapter(Context context, List<Curriculum> list) {
            super(context, list);
        }

        public CurriculumAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Curriculum item, int position) {
            TextView titleText = holder.getView(R.id.tv_item_elective_course_title);
            TextView weekText = holder.getView(R.id.tv_item_elective_course_week);
            TextView loopText = holder.getView(R.id.tv_item_elective_course_loop);
            TextView classroomText = holder.getView(R.id.tv_item_elective_course_classroom);
            View lineView = holder.getView(R.id.line_top);

            // Only the first row hides its top divider; every other row shows it, so rows recycled
            // into or out of position 0 are reset.
            if(position == 0) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            titleText.setText(item.getSubjectName());
            int startWeek = item.getStartWeek();
            int endWeek = item.getEndWeek();
            // The week range appears only when both ends are positive, e.g. 3 and 16 give "3-16周";
            // a zero or negative end leaves it blank.
            if(startWeek > 0 && endWeek > 0) {
                weekText.setText(startWeek+"-"+endWeek+"周");
            } else {
                weekText.setText("");
            }
            // Loop code 1 shows odd weeks, 2 shows even weeks and 3 shows every week; any other
            // value shows nothing.
            loopText.setText(item.getLoop()==1 ? "单周" : (item.getLoop()==2 ? "双周" : (item.getLoop()==3 ? "每周" : "")));
            classroomText.setText(item.getClassroom());
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_elective_course;
        }
    }
}
