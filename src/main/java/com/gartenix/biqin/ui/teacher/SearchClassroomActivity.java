/*
 * Searches classrooms by keyword, pages through the results, and returns the tapped classroom to
 * the caller as the "classroom" extra with RESULT_OK. onCreate sets the title and hint from the
 * bundle, builds the list and wires the listeners. A search from the keyboard or the button goes
 * back to the first page and calls requestClassrooms. The page counter and totalCount are shared
 * by onLoadMore, the request callbacks and handleClassrooms, which adds each page to the
 * classrooms list the adapter shows.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.Classroom;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ClassroomListResponse;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import com.gartenix.biqin.ui.student.EmptyClassroomResultActivity.ClassroomAdapter;
import unnamed.ListDividerDecoration;
import unnamed.QueryAction;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 搜索教室，选中后返回所选教室
 */
@ContentView(R.layout.activity_search)
public class SearchClassroomActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    private static final int FIRST_PAGE = 1;
    private TextWatcher textWatcher;
    private ClassroomAdapter adapter;
    /**
     * Page last requested. onLoadMore raises it before a request, and onFailure lowers it again so
     * the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Match count reported by the server. onLoadMore compares it with the loaded rows to decide
     * whether another page exists.
     */
    private int totalCount;
    private List<Classroom> classrooms;

    @Resource(R.id.rv_recyclerview)
    public XRecyclerView mRv;

    @Resource(R.id.et_search)
    public DeleteEditText et_search;

    @Resource(R.id.ll_empty)

    private LinearLayout  emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            String title = bundle.getString("TITLE");
            String inputHint = bundle.getString("INPUT_HINT");
            setTitle(title);
            et_search.setHint(inputHint);
        }
        // The list must exist before any reply arrives, because handleClassrooms and onLoadMore
        // use it directly.
        classrooms = new ArrayList<>();
        initView();
        initListener();
        et_search.requestFocus();
    }

    private void initView() {
        // Only pull-to-refresh is off. Load-more stays on and calls onLoadMore at the end of the
        // list.
        mRv.setPullRefreshEnabled(false);
        mRv.setLayoutManager(new LinearLayoutManager(this));

        mRv.addItemDecoration(new ListDividerDecoration(this,R.drawable.shape_item_divider));

        adapter = new ClassroomAdapter(this);
        mRv.setAdapter(adapter);
    }

    private void initListener() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The click position is one higher than the index in the adapter data, so 1 is
                // subtracted before the chosen classroom goes into the result intent.
                intent.putExtra("classroom", adapter.getItem(position-1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRv.setLoadingListener(this);
        //点击键盘上的搜索键时提交搜索
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void submitSearch() {
        // Blank or whitespace-only input only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
            ToastUtils2.show(SearchClassroomActivity.this, "请输入搜索内容");
        } else {
            // A new search starts at the first page, so handleClassrooms clears the earlier
            // results instead of appending to them.
            page = FIRST_PAGE;
            requestClassrooms();
        }
    }

    @OnClick({ R.id.btn_search })
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search: {
            submitSearch();
            }
            break;
            default:
                break;
        }

    }

    private void requestClassrooms() {
        ListRequestQuery requestQuery = new ListRequestQuery();
        requestQuery.setNamespace("ClassroomList");
        requestQuery.setAction(QueryAction.ONE);
        Where where = new Where();
        where.setSearchKey(et_search.getText().toString());
        Table table = requestQuery.getTable();
        table.setPage(page);
        table.setWhere(where);
        MApplication.dataManager.send(requestQuery, new ResponseCallback<ClassroomListResponse>(this, progressDialog) {
                    @Override
                    public void onSuccess(ClassroomListResponse response, int flag) {
                        super.onSuccess(response, flag);
                        handleClassrooms(response);
                    }

                    @Override
                    public void onCache(ClassroomListResponse response, int flag) {
                        super.onCache(response, flag);
                        // A cached reply is used only for the first page, where handleClassrooms
                        // clears the list first. On later pages it would add the same rows again
                        // when the network reply arrives.
                        if (page == FIRST_PAGE) {
                            handleClassrooms(response);
                        }
                    }

                    @Override
                    public void onFinish(int flag) {
                        super.onFinish(flag);
                        // Runs after success or failure to stop the load-more and refresh
                        // indicators and close the progress dialog.
                        onLoadFinish(flag);
                    }

                    @Override
                    public void onFailure(String info, int flag) {
                        super.onFailure(info, flag);
                        // Undoes the page++ from onLoadMore. For example, a failed page 3 leaves
                        // page at 2, so the next scroll asks for page 3 again.
                        if (page > FIRST_PAGE) {
                            page--;
                        }
                    }
                }

                , 1);
    }

    private void handleClassrooms(ClassroomListResponse response) {
        int status = response.getQuery().getStatus();


        if (status == 0) {
            totalCount = response.getQuery().getTotal();
            // Zero matches put the empty layout, with the no-data text, in place of the list.
            if (totalCount == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                mRv.setEmptyView(emptyLayout);
            }
            List<Classroom> classrooms = response.getQuery().getClassrooms();
            // The first page replaces the list and later pages append to it. For example, page 2
            // adds its rows after those of page 1.
            if (page == FIRST_PAGE) {
                this.classrooms.clear();
            }
            this.classrooms.addAll(classrooms);
            adapter.setData(this.classrooms);
        }
    }

    public void onLoadFinish(int type) {
        mRv.loadMoreComplete();
        mRv.refreshComplete();
        progressDialogDismiss();
    }

    public void onStart(int type) {
        progressDialogShow();
    }

    @Override
    public void onRefresh() {
        // Goes back to the first page and reloads with the current search text, replacing the
        // list.
        page = FIRST_PAGE;
        requestClassrooms();
    }

    @Override
    public void onLoadMore() {
        // Once the loaded rows reach the server total, no request is sent. The toast and
        // loadMoreComplete are posted to a Handler instead of running inline, so they run after
        // the current load-more callback returns.
        if (classrooms != null && classrooms.size() >= totalCount) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    mRv.loadMoreComplete();
                }
            });

        } else {
            // Asks for the next page. If the request fails, onFailure lowers page again.
            page++;
            requestClassrooms();
        }

    }
}
