/*
 * Lists users, classes or departments for one directory category, chosen by the bundle's type and
 * id, with keyword search, pull-to-refresh and paged loading. loadData turns type, targetId, the
 * search text and page into a ContactListRequest. The onSuccess and onCache handlers pass
 * responses to handleListResponse, which replaces the list on page 1 and appends to it on later
 * pages. When a later page fails, page is stepped back so the next attempt asks for it again.
 * Tapping a row opens a class listing when showing a faculty, otherwise a user profile.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.Department;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ContactListRequest;
import com.gartenix.business.packet.ContactListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseModel;
import unnamed.BaseRecyclerAdapter;
import unnamed.ContactSearchAdapter;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_search2)
public class ContactSearch2Activity extends BaseActivity implements XRecyclerView.LoadingListener {
    // 类型:1:按部门筛选;2:按年级筛选;3:领导团队;4:讲师团队;5:各科老师;6:按班级筛选

    public static final int TYPE_DEPARTMENT = 1;
    public static final int TYPE_FACULTY = 2;
    public static final int TYPE_LEADER = 3;
    public static final int TYPE_INSTRUCTOR = 4;
    public static final int TYPE_TEACHER = 5;
    public static final int TYPE_CLASS = 6;

    public static final String KEY_TYPE = "type";

    public static final String KEY_TITLE = "title";
    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.et_search)
    private DeleteEditText searchEdit;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;

    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerList;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;
    private String title;
    private ContactSearchAdapter adapter;
    private List<BaseModel> dataList;
    /**
     * Server-side count of matching records; onLoadMore compares the loaded size against it to
     * decide whether another page exists.
     */
    private int total;
    /**
     * One-based page; raised before a load-more request and lowered again if that request fails.
     */
    private int page = 1;
    /**
     * Stays TYPE_LEADER only when no bundle arrived; a bundle without "type" gives 0 from getInt,
     * which matches no case in loadData, so the query runs as QueryAction.ONE with no filter.
     */
    private int type = TYPE_LEADER;
    /**
     * Department or class id from the bundle's "id" key; used as the filter for department,
     * faculty and class types.
     */
    private long targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (toolbar != null) {
            setToolBar(toolbar);
            // Fixed fallback title, replaced below by the bundle title when one is given.
            setTitle("勤信");
        }
        if (bundle != null) {
            title = bundle.getString(KEY_TITLE);
            type = bundle.getInt(KEY_TYPE);
            targetId = bundle.getLong("id");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        searchEdit.setHint("搜索");

        // The same list object is handed to the adapter and is cleared and appended in place by
        // handleListResponse.
        dataList = new ArrayList<>();
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        recyclerList.setLoadingListener(this);
        adapter = new ContactSearchAdapter(this, dataList);
        recyclerList.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                if (TYPE_FACULTY == type) {//二级界面是班级信息
                    // The click position is one past the data index. For a faculty the rows are
                    // classes, and the tap reopens this activity with TYPE_CLASS and the class id,
                    // so the next level lists that class.
                    com.gartenix.business.model.Class aClass = (com.gartenix.business.model.Class) adapter.getItem(position - 1);
                    bundle.putLong("id", aClass.getId());
                    bundle.putInt(KEY_TYPE, TYPE_CLASS);
                    bundle.putString(KEY_TITLE, aClass.getName());
                    switchToActivity(ContactSearch2Activity.class, bundle);
                } else {//二级页面是用户信息
                    User user = (User) adapter.getItem(position - 1);
                    bundle.putLong("id", user.getId());
                    switchToActivity(MyInfoActivity.class, bundle);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchEdit.setOnDeleteListener(new DeleteEditText.OnDeleteListener() {
            @Override
            public void onDelete() {
            }
        });
        // First page loads right away, with an empty search text and so no keyword filter.
        loadData();
    }

    private void search() {
        // Empty text only shows a toast and sends nothing; otherwise paging restarts at 1 so
        // results replace the list.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            ToastUtils2.show(ContactSearch2Activity.this, "请输入搜索内容");
        } else {
            page = 1;
            loadData();
        }
    }

    @OnClick({R.id.btn_search})
    public void onCLick(View v) {
        switch (v.getId()) {
            case R.id.btn_search://搜索
                search();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Posting defers the toast and loadMoreComplete until after onLoadMore returns. Before any
        // response total is 0, so a load-more then ends at once.
        if (dataList != null && dataList.size() >= total) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerList.loadMoreComplete();
                }
            });

        } else {
            page++;
            loadData();
        }
    }

    private void loadData() {
        ContactListRequest request = new ContactListRequest();
        Where where = new Where();
        QueryAction action = QueryAction.ONE;
        // Type picks the action and filter: department gives FIVE with departmentId, faculty SIX
        // with departmentId, leader ONE with no filter, instructor FOUR, teacher THREE, class ONE
        // with classId.
        switch (type){
            case TYPE_DEPARTMENT://按部门塞选
                where.setDepartmentId(targetId);
                action = QueryAction.FIVE;
                break;
            case TYPE_FACULTY:
                where.setDepartmentId(targetId);
                action = QueryAction.SIX;
                break;
            case TYPE_LEADER:
                break;
            case TYPE_INSTRUCTOR:
                action = QueryAction.FOUR;
                break;
            case TYPE_TEACHER:
                action = QueryAction.THREE;
                break;
            case TYPE_CLASS://班级页面数据过滤
                where.setClassId(targetId);
                action = QueryAction.ONE;
                break;
        }
        // The keyword is added for every type, so a search narrows the current category instead of
        // searching everything.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            where.setSearchKey(searchEdit.getText().toString());
        }
        request.getQuery().setAction(action);
        Table table = request.getQuery().getTable();
        table.setWhere(where);
        table.setPage(page);
        MApplication.apiRequest.send(request, ContactSearch2Activity.this, 2);
    }

    private void handleListResponse(ContactListResponse response) {
        int status = response.getQuery().getStatus();
        if (status == 0) {
            total = response.getQuery().getTotal();
            List<User> users = response.getQuery().getUsers();
            List<com.gartenix.business.model.Class> classes = response.getQuery().getClasses();
            List<Department> departments = response.getQuery().getDepartments();
            // Page 1 replaces the rows; e.g. with 20 rows shown, a page-2 reply of 20 users leaves
            // 40.
            if (page == 1) {
                dataList.clear();
            }
            // Users, classes and departments from one reply are appended in that order; a missing
            // or empty list adds nothing.
            if (users != null && users.size() > 0) {
                dataList.addAll(users);
            }
            if (classes != null && classes.size() > 0) {
                dataList.addAll(classes);
            }
            if (departments != null && departments.size() > 0) {
                dataList.addAll(departments);
            }
            // With no rows, only the no-data text shows and the no-network text is hidden.
            if (isListEmpty(dataList)) {
                noDataText.setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.GONE);

                recyclerList.setEmptyView(emptyLayout);
            }
            adapter.setData(dataList);
        } else if (page > 1) {
            page--;
        }
    }

    private boolean isListEmpty(List list) {
        return (list == null || (list != null && list.size() == 0));
    }

    public void onSuccess(ContactListResponse response, int method) {
        handleListResponse(response);
    }

    public void onStart(int method) {
        progressDialogShow();
    }

    public void onFailure(int method) {
        // Failure keeps rows already shown but shows both the no-data and no-network texts in the
        // empty view.
        if (page > 1) {
            page--;
        }
        noDataText.setVisibility(View.VISIBLE);
        noNetText.setVisibility(View.VISIBLE);
        recyclerList.setEmptyView(emptyLayout);
    }

    public void onFinish(int method) {
        // Ends both the refresh and the load-more states, whichever one started the request, and
        // hides the dialog shown in onStart.
        recyclerList.refreshComplete();
        recyclerList.loadMoreComplete();
        progressDialogDismiss();
    }

    public void onCache(ContactListResponse response, int method) {
        // The cache fills an empty list only; a later page's network answer appends itself.
        if (dataList.isEmpty()) {
            handleListResponse(response);
        }
    }
}
