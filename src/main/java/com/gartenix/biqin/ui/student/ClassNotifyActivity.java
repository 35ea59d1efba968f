/*
 * Lists notices in a pull-to-refresh, load-more list with a search box, keeping every loaded page
 * in items. User type 1 sees class notices through action TWO; every other type gets action SIX
 * and the shorter title. Refresh and Enter in the search box reset page to 1. Load-more moves to
 * the next page while fewer than totalCount items are loaded. handleMessageList clears items only
 * for page 1, so later pages append. Tapping a row opens AfficheDetailsActivity with that message.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Message;
import com.gartenix.business.packet.MessageListRequest;
import com.gartenix.business.packet.MessageListResponse;
import com.gartenix.business.query.MessageListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.MessageAdapter2;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_personal_reminder)
public class ClassNotifyActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    private List<Message> messages;
    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.et_search_key)
    private EditText searchInput;
    /**
     * Raw list shared with the adapter through setData; holds the loaded pages in order.
     */
    private List items = new ArrayList();
    @Resource(R.id.rv_message)
    private XRecyclerView recyclerView;
    private MessageAdapter2 adapter;
    /**
     * One-based page of the latest request; onFailure steps it back after a failed load-more.
     */
    private int page = 1;

    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;
    /**
     * Total reported by the server, compared with items.size() to decide whether another page
     * exists.
     */
    private int totalCount;
    private boolean isAffiche;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupRecyclerView();
        setupItemClick();
        requestMessages();
    }

    private void setupItemClick() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The detail screen always gets isAffiche false here, whatever this activity's own
                // flag is.
                bundle.putBoolean("isAffiche", false);
                // position counts the list header, hence the offset
                bundle.putSerializable("message", (Serializable) items.get(position - 1));
                switchToActivity(AfficheDetailsActivity.class, bundle);
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter2(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);

        adapter.setData(items);
    }

    private void initViews() {
        if(AppConstants.currentUser.getType() == 1){
            isAffiche = false;
        }else {
            isAffiche = true;
        }
        if(isAffiche){
            setTitle("通知");
        }else {
            setTitle("班级通知");
        }


        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Searches on the Enter key-up only and restarts at page 1; returning false lets
                // the key event carry on to the EditText.
                if ((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    page = 1;
                    requestMessages();
                }
                return false;
            }
        });
    }
    private void requestMessages() {
        // The trimmed search text is added only when non-empty, so a blank box requests the
        // unfiltered list.
        String key = searchInput.getText().toString().trim();
        MessageListRequest request = new MessageListRequest();
        ListRequestQuery query = request.getQuery();
        if(isAffiche){
            query.setAction(QueryAction.SIX);
        }else {
            query.setAction(QueryAction.TWO);
        }
        query.getTable().setPage(page);
        if (!TextUtils.isEmpty(key)) {
            request.getQuery().getTable().getWhere().setSearchKey(key);
        }
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleMessageList(MessageListResponse response) {
        MessageListResponseQuery query = response.getQuery();
        totalCount = response.getQuery().getTotal();
        messages = query.getMessages();
        // A null messages list adds nothing, but the adapter is still given items below.
        if (page == 1) {
            items.clear();
        }
        if(messages != null) {
            items.addAll(messages);
        }
        // An empty result shows the no-data text in the empty view.
        if (items.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            noNetText.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyLayout);
        }
        adapter.setData(items);
    }

    public void onFailure(int what) {
        // Undoes the increment from onLoadMore so the next attempt asks for the same page.
        // Example: failing to fetch page 3 sets page back to 2, and the next load-more tries page
        // 3 again.
        if (page > 1) {
            page--;
        }
        // The no-network text shows only when nothing is loaded; items already shown stay visible.
        if (items.size() == 0) {
            noDataText.setVisibility(View.GONE);
            noNetText.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyLayout);
        }
    }

    public void onSuccess(MessageListResponse response, int what) {
        handleMessageList(response);
    }

    public void onStart(int what) {
        progressDialogShow();
    }

    /**
     * Ends both the refresh and the load-more indicators, since either one could have started the
     * request.
     */
    public void onFinish(int what) {
        progressDialogDismiss();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

    }

    public void onLoginOut(int what) {

    }

    public void onCache(MessageListResponse response, int what) {
        // The cache fills an empty list only; a later page's network answer appends itself.
        if (items.isEmpty()) {
            handleMessageList(response);
        }
    }

    public void onOptionFast(int what, int fastCount) {

    }

    @Override
    public void onRefresh() {
        page = 1;
        requestMessages();
    }

    @Override
    public void onLoadMore() {
        // Example: totalCount 25 with 20 loaded requests the next page; with 25 loaded it shows a
        // toast instead. That branch sends no request, so no onFinish follows, and
        // loadMoreComplete has to be called here.
        if (items.size() < totalCount) {
            page++;
            requestMessages();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        }

    }
}
