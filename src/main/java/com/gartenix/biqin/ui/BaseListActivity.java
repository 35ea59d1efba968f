/*
 * Base for paged list screens built on XRecyclerView. Pull-to-refresh resets pageIndex to 1 and
 * calls the subclass's loadData. Load-more advances the page until the list returned by
 * getDataList reaches totalCount, and the sort menu flips sortOrder and reloads from page 1.
 * Nothing here assigns totalCount, so the subclass must set it, and it calls finishRefresh and an
 * empty-view helper when a load ends.
 */
package com.gartenix.biqin.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import unnamed.ToastUtils2;

/**
 * 有列表的abstract Activity
 */
public abstract class BaseListActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    /**
     * Starts at 0, so until a subclass sets it any non-null list counts as complete and load-more
     * only shows the toast.
     */
    protected int totalCount;
    protected int pageIndex = 1;
    protected int sortOrder = SORT_DESC;
    protected static final int SORT_ASC = 1; // 升序
    protected static final int SORT_DESC = 2; // 降序

    @Resource(R.id.recycler_list)
    protected XRecyclerView recyclerView;
    @Resource(R.id.tv_no_net)
    protected TextView noNetView;
    @Resource(R.id.ll_empty)
    protected LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    protected TextView noDataView;

    protected abstract void loadData();

    protected abstract boolean hasScreenMenu();

    protected abstract List getDataList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and relies on recyclerView already being bound by then.
        initRecyclerView();
    }

    protected void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    /**
     * 判断如果已达到总数，则提示“没有更多数据”
     */
    @Override
    public void onLoadMore() {
        // Example: with totalCount 25 and 20 items loaded, this moves to page 2; with 25 loaded,
        // the toast shows instead. A null list always loads the next page.
        if (getDataList() != null && getDataList().size() >= totalCount) {
            // Posted rather than run inline, so loadMoreComplete happens after the load-more
            // callback returns.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            pageIndex++;
            loadData();
        }
    }

    /**
     * 空数据或网络不好时点击空界面重新进行刷新
     */
    @OnClick(R.id.ll_empty)
    public void onClickEmptyView(View view) {
        loadData();
    }

    protected void showNoDataView() {
        // Acts only while the list is empty and needs getDataList to be non-null. Both helpers
        // share emptyLayout and differ only in which text is visible.
        if (getDataList().size() == 0) {
            noNetView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyLayout);
        }
    }

    protected void showNoNetView() {
        if (getDataList().size() == 0) {
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyLayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean canCreateMenu;
        if (hasScreenMenu()) {
            getMenuInflater().inflate(R.menu.menu_screen, menu);
            canCreateMenu = true;
        } else {
            canCreateMenu = super.onCreateOptionsMenu(menu);
        }
        return canCreateMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (hasScreenMenu() && item.getItemId() == R.id.action_screen) {
            // Flipping the order restarts from page 1, so pages of the old order are not mixed
            // with the new one. The ascending icon is set after switching to descending, and the
            // reverse.
            if (sortOrder == SORT_ASC) {
                sortOrder = SORT_DESC;
                item.setIcon(R.drawable.common_btn_ascending);
            } else {
                sortOrder = SORT_ASC;
                item.setIcon(R.drawable.common_btn_descending);
            }
            pageIndex = 1;
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void finishRefresh() {
        // 加载完成后收起刷新和加载更多
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }
}
