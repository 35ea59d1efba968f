/*
 * Searches attendance data by keyword and routes a tapped result to a detail screen. A search
 * started from the keyboard or from btn_search resets pageIndex to 1 and sends a
 * SearchListRequest. Responses replace or extend the shared results list that
 * ContactSearchAdapter2 shows. Pull-to-refresh reloads page 1, and load-more moves to the next
 * page until totalCount rows are loaded. Failures roll pageIndex back so the same page can be
 * asked for again. Click routing depends on the model's runtime type, on Item.getType and on
 * queryType from the intent bundle.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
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
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.SearchListRequest;
import com.gartenix.business.packet.SearchListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseModel;
import unnamed.BaseRecyclerAdapter;
import unnamed.ContactSearchAdapter2;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_search2)
public class HistoryAttendanceSearchActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    /**
     * Key inside the INTENT_BUNDLE extra that sets queryType.
     */
    public static final String KEY_TYPE = "type";
    private ContactSearchAdapter2 searchAdapter;
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerList;
    @Resource(R.id.et_search)
    private DeleteEditText searchInput;
    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyView;

    private List<BaseModel> results;
    /**
     * 1-based page sent with each request; reset to 1 by a new search or a refresh, raised by
     * load-more and lowered again when that page fails.
     */
    private int pageIndex = 1;
    /**
     * Server total from the last successful response; onLoadMore compares the loaded row count
     * with it.
     */
    private int totalCount;
    /**
     * Stays 1 without a bundle. Bundle.getInt returns 0 for a missing key, so such a bundle yields
     * 0, which routing treats like 1 where it tests == 2 and like 2 where it tests == 1.
     */
    private int queryType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
            setTitle("搜索");
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            queryType = bundle.getInt(KEY_TYPE);
        }
        findViewById(R.id.left_icon).setVisibility(View.GONE);

        results = new ArrayList<>();
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        recyclerList.setLoadingListener(this);
        searchAdapter = new ContactSearchAdapter2(this, results);
        recyclerList.setAdapter(searchAdapter);
        recyclerList.setEmptyView(emptyView);
        searchAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every branch indexes the adapter with position - 1, one less than the reported
                // position.
                BaseModel baseModel = searchAdapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                // User, Class and Item are told apart by runtime type; a click on any other model
                // does nothing.
                if (baseModel instanceof User) {
                    User user = (User) baseModel;
                    bundle.putSerializable("user", user);
                    bundle.putLong("id", user.getId());
                    switchToActivity(UserAttendanceDetailsActivity.class, bundle);
                } else if (baseModel instanceof Class) {//点击班级列表
                    if (queryType == 2) {//实时
                        bundle.putLong("id", ((Class) searchAdapter.getItem(position - 1)).getId());
                        switchToActivity(RealTimeDetailsActivity.class, bundle);
                    } else {
                        Class c = (Class) searchAdapter.getItem(position - 1);
                        bundle.putSerializable("class", c);
                        bundle.putInt("timeType", 5);
                        bundle.putLong("id", c.getId());
                        switchToActivity(HistoryUserDataQuery2Activity.class, bundle);
                    }
                } else if (baseModel instanceof Item) {
                    Item item = (Item) baseModel;
                    // Item types 1 to 5 each pick a target screen; any other type does nothing.
                    switch (item.getType()) {
                        case 1:
                            bundle.putLong("id", item.getId());
                            switchToActivity(UserAttendanceDetailsActivity.class, bundle);
                            break;
                        case 2:
                            if (queryType == 2) {
                                bundle.putLong("teacherId", item.getId());
                                switchToActivity(RealTimeDetailsActivity.class, bundle);
                            } else {
                                bundle.putLong("id", item.getId());
                                bundle.putInt("from", TeacherQueryCurriculumListActivity.FROM_QUERY);
                                switchToActivity(TeacherQueryCurriculumListActivity.class, bundle);
                            }

                            break;
                        case 3:
                            if (queryType == 2) {
                                bundle.putLong("id", item.getId());
                                switchToActivity(RealTimeDetailsActivity.class, bundle);
                            } else {
                                // A Class is rebuilt from the item so the history query screen
                                // gets the same extras as in the Class branch above.
                                Class c = new Class();
                                c.setId(item.getId());
                                c.setName(item.getName());
                                // Negative attendance is clamped: -1 becomes 0f, while 87.5 passes
                                // through unchanged.
                                c.setAttendance(item.getAttendance() > 0 ? item.getAttendance() : 0f);
                                bundle.putSerializable("class", c);
                                bundle.putInt("timeType", 5);
                                bundle.putLong("id", item.getId());
                                switchToActivity(HistoryUserDataQuery2Activity.class, bundle);
                            }
                            break;
                        case 4:
                            // Types 4 and 5 test queryType == 1, unlike types 2 and 3, which test
                            // == 2.
                            if (queryType == 1) {
                                bundle.putLong("facultyId", item.getId());
                                bundle.putString("title", item.getName());
                                bundle.putInt("timeType", 5);
                                switchToActivity(HistoryDataActivity.class, bundle);
                            } else {
                                bundle.putLong("facultyId", item.getId());
                                bundle.putString("title", item.getName());
                                switchToActivity(RealTimeDataListActivity.class, bundle);
                            }
                            break;
                        case 5:
                            if (queryType == 1) {
                                bundle.putLong("id", item.getId());
                                bundle.putInt("timeType", 5);
                                switchToActivity(ClassAttendanceDetailsActivity.class, bundle);
                            } else {//获取对应的老师:
                                // baseModel is the same object as item here, so this puts the
                                // item's id.
                                bundle.putLong("instructorId", baseModel.getId());
                                switchToActivity(RealTimeDataListActivity.class, bundle);
                            }
                            break;
                    }


                }
            }
        });
        searchInput.setHint("搜索");
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //返回值如果为 true, 则表示已接管输入事件, 否则表示需要
                // 继续处理
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        searchInput.setOnDeleteListener(new DeleteEditText.OnDeleteListener() {
            @Override
            public void onDelete() {
            }
        });
    }

    private void startSearch() {
        // An empty box only shows a toast and leaves pageIndex and the list as they are.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            ToastUtils2.show(this, "请输入搜索内容");
        } else {
            // A new search starts again at page 1 so that handleSearchResponse clears the old
            // rows.
            pageIndex = 1;
            requestSearch();
        }
    }

    @OnClick({R.id.btn_search})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                startSearch();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_contact_search_cancel) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestSearch();
    }

    @Override
    public void onLoadMore() {
        // Example: with totalCount 25 and 25 rows loaded the method stops here; with 20 rows
        // loaded pageIndex moves to 2.
        if (results.size() >= totalCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No request is sent on this path, so both spinners are stopped here rather
                    // than by a request's onFinish.
                    recyclerList.refreshComplete();
                    recyclerList.loadMoreComplete();
                }
            });
            ToastUtils2.show(this, "没有更多数据");
        } else {
            pageIndex++;
            requestSearch();
        }
    }

    // -------------------- Request音讯 --------------------------------------
    private void requestSearch() {
        SearchListRequest request = new SearchListRequest();
        request.getQuery().setAction(QueryAction.ONE);
        Table table = request.getQuery().getTable();
        table.setPage(pageIndex);
        String searchKey = searchInput.getText().toString();
        // The Where, and with it queryType, is attached only when the key is not empty, so a
        // refresh with an empty box sends only the page.
        if (!TextUtils.isEmpty(searchKey)) {
            Where where = new Where();
            where.setSearchKey(searchKey);
            table.setWhere(where);
            where.setQueryType(queryType);
        }
        MApplication.apiRequest.send(request, this, 1);
    }


    private void handleSearchResponse(SearchListResponse response) {
        if (response.getQuery().getStatus() == 0) {//请求接口成功
            // Each successful page replaces the total.
            totalCount = response.getQuery().getTotal();
            List<Item> itemses = response.getQuery().getItems();
            // Page 1 replaces the list; later pages are appended to it.
            if (pageIndex == 1) {
                results.clear();
            }
            results.addAll(itemses);
            searchAdapter.setData(results);
            if (totalCount == 0) {
                ToastUtils2.show(this, "暂无搜索数据");
            }
        } else if (pageIndex > 1) {
            pageIndex--;
        }
    }

    public void onSuccess(SearchListResponse response, int requestCode) {
        handleSearchResponse(response);
    }

    public void onFailure(int requestCode) {
        // Same rollback as a non-zero status; page 1 is never lowered.
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
        // Both loaders are stopped, whichever action started the request.
        recyclerList.refreshComplete();
        recyclerList.loadMoreComplete();

    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }


}
