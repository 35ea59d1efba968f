/*
 * Searches the whole directory by keyword and lists the returned Items, sending each tapped row to
 * a profile or to a ContactSearch2Activity listing according to its kind. loadData sends a
 * SearchListRequest with QueryAction.TWO, the current page and, when text is present, a Where
 * holding the keyword. Nothing loads on create; requests start from the search button, the
 * keyboard's search action or a pull-to-refresh. handleSearchResponse replaces rows on page 1 and
 * appends on later pages, and failures step page back so the same page is asked for again.
 */
package com.gartenix.biqin.ui.student;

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
import unnamed.ContactSearchAdapter;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_search2)
public class ContactSearchActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.et_search)
    private DeleteEditText searchEdit;

    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerList;
    private ContactSearchAdapter adapter;
    private List<BaseModel> dataList;
    private int page = 1;
    private int total;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
            setTitle("勤信");
        }
        // The left toolbar icon is hidden; leaving goes through the cancel menu action.
        findViewById(R.id.left_icon).setVisibility(View.GONE);
        dataList = new ArrayList<>();
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        recyclerList.setLoadingListener(this);
        adapter = new ContactSearchAdapter(this, dataList);
        recyclerList.setAdapter(adapter);
        // Set once up front, so the empty view shows until the first rows arrive.
        recyclerList.setEmptyView(emptyLayout);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The click position is one past the data index.
                BaseModel baseModel = adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                if (baseModel instanceof User) {
                    bundle.putLong("id", ((User) baseModel).getId());
                    switchToActivity(MyInfoActivity.class, bundle);
                } else if (baseModel instanceof com.gartenix.business.model.Class) {
                    // A class opens ContactSearch2Activity in class mode with the class id and
                    // name as title.
                    bundle.putInt(ContactSearch2Activity.KEY_TYPE, ContactSearch2Activity.TYPE_CLASS);
                    bundle.putLong("id", baseModel.getId());
                    bundle.putString(ContactSearch2Activity.KEY_TITLE, baseModel.getName());
                    switchToActivity(ContactSearch2Activity.class, bundle);
                } else if (baseModel instanceof Item) {
                    Item item = (Item) baseModel;
                    // Item type 1 or 2 opens a profile by id, 3 a class listing, 4 a faculty
                    // listing whose rows are classes; any other type does nothing.
                    switch (item.getType()) {
                        case 1:
                        case 2:
                            bundle.putLong("id", item.getId());
                            switchToActivity(MyInfoActivity.class, bundle);
                            break;
                        case 3:
                            bundle.putInt(ContactSearch2Activity.KEY_TYPE, ContactSearch2Activity.TYPE_CLASS);
                            bundle.putLong("id", baseModel.getId());
                            bundle.putString(ContactSearch2Activity.KEY_TITLE, item.getName());
                            switchToActivity(ContactSearch2Activity.class, bundle);
                            break;
                        case 4://年级进入年级下的班级
                            bundle.putInt(ContactSearch2Activity.KEY_TYPE, ContactSearch2Activity.TYPE_FACULTY);
                            bundle.putLong("id", baseModel.getId());
                            bundle.putString(ContactSearch2Activity.KEY_TITLE, item.getName());
                            switchToActivity(ContactSearch2Activity.class, bundle);
                            break;
                    }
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
        searchEdit.setHint("搜索");
        searchEdit.setOnDeleteListener(new DeleteEditText.OnDeleteListener() {
            @Override
            public void onDelete() {
            }
        });
    }

    private void search() {
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            ToastUtils2.show(ContactSearchActivity.this, "请输入搜索内容");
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Cancel closes the screen; the item still passes to super, which returns its own result.
        if (id == R.id.action_contact_search_cancel) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A refresh with empty text still sends a request, with no Where attached and so no
        // keyword filter.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Before any response total is 0, so a load-more ends at once: both loading states are
        // cleared and the toast shows.
        if (dataList.size() >= total) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerList.refreshComplete();
                    recyclerList.loadMoreComplete();
                }
            });
            ToastUtils2.show(ContactSearchActivity.this, "没有更多数据");
        } else {
            page++;
            loadData();
        }
    }

    private void loadData() {
        SearchListRequest request = new SearchListRequest();
        request.getQuery().setAction(QueryAction.TWO);
        Table table = request.getQuery().getTable();
        table.setPage(page);
        String key = searchEdit.getText().toString();
        // The Where is attached only for non-empty text, so an empty box sends just the action and
        // page.
        if (!TextUtils.isEmpty(key)) {
            Where where = new Where();
            where.setSearchKey(key);
            table.setWhere(where);
        }
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleSearchResponse(SearchListResponse response) {
        int status = response.getQuery().getStatus();
        if (status == 0) {
            total = response.getQuery().getTotal();
            List<Item> items = response.getQuery().getItems();
            // Page 1 replaces rows; later pages append, e.g. 20 shown plus 20 returned gives 40.
            if (page == 1) {
                dataList.clear();
            }
            dataList.addAll(items);
            adapter.setData(dataList);
        } else if (page > 1) {
            page--;
        }
    }

    public void onSuccess(SearchListResponse response, int actionCode) {
        handleSearchResponse(response);
    }

    public void onFailure(int actionCode) {
        // Failure only rolls the page back; rows already shown stay.
        if (page > 1) {
            page--;
        }
    }

    public void onFinish(int actionCode) {
        // Clears the dialog from onStart and both loading states, whichever one started the
        // request.
        progressDialogDismiss();
        recyclerList.refreshComplete();
        recyclerList.loadMoreComplete();
    }

    public void onStart(int actionCode) {
        progressDialogShow();
    }
}
