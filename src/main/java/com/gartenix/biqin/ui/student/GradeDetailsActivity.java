/*
 * Lists a class's students with their scores for one subject, with search, sort order toggling,
 * pull-to-refresh and paging. The class and subject come from the intent bundle and filter every
 * list request. Tapping a row opens a score dialog. The chosen score is written to the local user
 * at once and sent as a ScoreUpdateRequest, and a successful update reloads the list from page 1.
 * List and update replies both use request code 1 and are told apart only by the response type of
 * the onSuccess overload that receives them.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ClassmateListRequest;
import com.gartenix.business.packet.ClassmateListResponse;
import com.gartenix.business.packet.ScoreUpdateRequest;
import com.gartenix.business.packet.ScoreUpdateResponse;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.GradeDetailsAdapter;
import unnamed.QueryAction;
import unnamed.ScoreDialog;
import unnamed.ToastUtils2;

/**
 * Description: 成绩详情
 */
@ContentView(R.layout.activity_grade_ranking)
public class GradeDetailsActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.et_search)
    private DeleteEditText searchEdit;
    @Resource(R.id.rv_recyclerview)
    private XRecyclerView recyclerView;

    private GradeDetailsAdapter classmateAdapter;

    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;

    /**
     * This list is handed to the adapter in initRecycler, and showClassmates clears and fills it
     * in place.
     */
    private List<User> users = new ArrayList<>();

    private String className;

    private long classId;

    /**
     * Sent as a filter only when it is non-empty. An empty or null value lists everyone.
     */
    private String searchKey;

    private int totalCount;

    //排序
    private int sortOrder = 1;

    private long subjectId;

    //页数
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initRecycler();
        setListeners();
        loadClassmates();
    }

    private void initView() {
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            // The title, the class name and classId are set only when a serialized class is
            // present. Otherwise classId stays 0 and no class filter is sent.
            com.gartenix.business.model.Class classBean = (com.gartenix.business.model.Class) bundle.getSerializable("class");
            subjectId = bundle.getLong("subjectId");
            if (classBean != null) {
                setTitle(classBean.getName());
                className = classBean.getName();
                classId = classBean.getId();
            }
        }
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        classmateAdapter = new GradeDetailsAdapter(this, users);
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(classmateAdapter);
    }

    private void setListeners() {
        classmateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The adapter position is one greater than the list index, so position 1 maps to
                // users.get(0).
                float score = users.get(position - 1).getScore();
                if (score < 0) {
                    // A negative stored score opens the dialog at 0.
                    score = 0;
                }
                ScoreDialog dialog = new ScoreDialog(GradeDetailsActivity.this, score);
                final User user = users.get(position - 1);
                dialog.setListener(new ScoreDialog.OnScoreSelectedListener() {
                    @Override
                    public void onScoreSelected(float score, int mark, int act) {
                        // The local score changes before the server answers, and only a successful
                        // update triggers the reload that replaces it.
                        user.setScore(score);
                        classmateAdapter.setData(users);
                        updateScore(mark, user.getId(), act);
                    }
                });
                dialog.showUser(user);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
        searchEdit.setOnDeleteListener(new DeleteEditText.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Clearing the field drops the filter and reloads from page 1.
                searchKey = "";
                pageNumber = 1;
                loadClassmates();
            }
        });
    }

    private void doSearch() {
        // The trimmed text is stored before the empty check. An empty entry therefore also clears
        // any earlier key, and the next refresh or page load runs unfiltered even though this
        // method returns early.
        searchKey = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            ToastUtils2.show(GradeDetailsActivity.this, "请输入搜索内容");
            return;
        }
        if (!TextUtils.isEmpty(searchKey)) {
            pageNumber = 1;
            loadClassmates();
        }
    }

    @OnClick({R.id.btn_search})
    public void onCLick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                doSearch();
                break;
        }
    }

    private void loadClassmates() {
        ClassmateListRequest request = new ClassmateListRequest();
        ListRequestQuery query = request.getQuery();
        // Unlike the feedback list, both classId and subjectId can be sent together here.
        query.setAction(QueryAction.FOUR);
        Table table = query.getTable();
        Where where = new Where();
        if (classId > 0)
            where.setClassId(classId);
        if (subjectId > 0)
            where.setSubjectId(subjectId);
        if (!TextUtils.isEmpty(searchKey))
            where.setSearchKey(searchKey);
        table.setWhere(where);
        table.setOrderType(sortOrder);
        table.setPage(pageNumber);
        // Request code 1 is the only code onSuccess and onCache handle for the list.
        MApplication.apiRequest.send(request, this, 1);
    }

    private void showClassmates(ClassmateListResponse response, int requestCode) {
        if (response.getQuery().getStatus() == 0) {
            UserListResponseQuery responseQuery = response.getQuery();
            List<User> resultList = responseQuery.getUsers();
            totalCount = responseQuery.getTotal();
            // Page 1 replaces the rows, and later pages append.
            if (pageNumber == 1) {
                users.clear();
            }
            if (resultList != null && resultList.size() > 0) {
                users.addAll(resultList);
                classmateAdapter.setData(users);

            }
            // The empty view appears only when nothing is loaded after this page.
            if (users.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.GONE);
                recyclerView.setEmptyView(emptyLayout);
            }
        }
    }

    public void onSuccess(ClassmateListResponse response, int requestCode) {
        if (response.getQuery().getStatus() == 0) {
            switch (requestCode) {
                case 1:
                    showClassmates(response, requestCode);
                    break;
            }
        } else {
            // Steps back the failed page so the next load-more requests it again.
            if (pageNumber > 1) {
                pageNumber--;
            }
            recyclerView.setEmptyView(emptyLayout);
            emptyLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            noNetText.setVisibility(View.VISIBLE);

        }
    }

    private void updateScore(int mark, long userId, int act) {
        ScoreUpdateRequest request = new ScoreUpdateRequest();
        request.getQuery().setAction(QueryAction.fromValue(act));
        // Only the magnitude is sent, so mark -2 is sent as 2, and act chooses the query action.
        // The subject id is sent as the curriculum id.
        request.getQuery().setScore(Math.abs(mark));
        request.getQuery().setUserId(userId);
        request.getQuery().setCurriculumId(subjectId);
        MApplication.apiRequest.send(request, this, 1);
    }

    public void onSuccess(ScoreUpdateResponse response, int requestCode) {
        if (response.getQuery().getStatus() == 0) {
            ToastUtils2.show(this, "修改成功");
            // The reload keeps the current search key and sort order and starts again from page 1.
            pageNumber = 1;
            loadClassmates();
        }
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
        // Both indicators are ended because a single request code covers refresh, load-more,
        // search and score updates.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    public void onFailure(int requestCode) {
        recyclerView.setEmptyView(emptyLayout);
        emptyLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        noNetText.setVisibility(View.VISIBLE);
    }

    public void onCache(ClassmateListResponse response, int requestCode) {
        switch (requestCode) {
            case 1:
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (users.isEmpty()) {
                    showClassmates(response, requestCode);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_elective_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_elective_sort) {//排序
            // The first tap switches from 1 to 2 and shows the descending icon, and the next tap
            // switches back. Each change reloads from page 1 with the current search key.
            if (sortOrder == 1) {
                item.setIcon(R.drawable.common_btn_descending);
                sortOrder = 2;
            } else {
                sortOrder = 1;
                item.setIcon(R.drawable.common_btn_ascending);
            }
            pageNumber = 1;
            loadClassmates();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadClassmates();
        // The toast and refreshComplete run after one second, whatever the request's outcome.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ToastUtils2.show(getApplicationContext(), "刷新完成");

                recyclerView.refreshComplete();
            }
        }, 1000L);
        progressDialogDismiss();
    }

    @Override
    public void onLoadMore() {
        // totalCount is 0 until a list response arrives. With 30 of 30 users loaded, the "no more"
        // toast is posted and no request is sent.
        if (users != null && users.size() >= totalCount) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            pageNumber++;
            loadClassmates();
        }
    }
}
