/*
 * Lists announcements page by page from the message-list API (query action FOUR), filtered by an
 * optional search key that is sent when Enter is released in the search box. loadMessages builds
 * each request from currentPage and the search text. The result callbacks merge each returned page
 * into messageList, which the adapter shows, and keep the server's total so onLoadMore knows when
 * to stop. currentPage is shared state: refresh and search reset it to 1, load-more raises it, and
 * failed or rejected loads step it back. Tapping a row opens AfficheDetailsActivity with the
 * chosen message.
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
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.MessageAdapter;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

/**
 * 公告
 */
@ContentView(R.layout.activity_personal_reminder)
public class AfficheActivity extends BaseActivity implements XRecyclerView
		.LoadingListener{
	@Resource(R.id.toolbar)
	private Toolbar toolbar;
	@Resource(R.id.ll_empty)
	private LinearLayout emptyLayout;
	@Resource(R.id.tv_no_data)
	private TextView noDataView;
	@Resource(R.id.tv_no_net)
	private TextView noNetView;
	@Resource(R.id.et_search_key)
	private EditText searchInput;
	@Resource(R.id.rv_message)
	private XRecyclerView recyclerView;
	private MessageAdapter adapter;
	/**
	 * Handed to the adapter via setData; handleMessages clears and refills this same list in
	 * place.
	 */
	private List<Message> messageList = new ArrayList<>();
	// 查询总条数
	private int totalCount;
	// 默认第一页
	private int currentPage = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		initRecycler();
		initItemClick();
		loadMessages();
	}


	private void initItemClick() {
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int i) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAffiche", true);
				// 位置包含列表头部，所以减一
				bundle.putSerializable("message", messageList.get(i - 1));
				switchToActivity(AfficheDetailsActivity.class, bundle);
			}
		});
	}


	private void initRecycler() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MessageAdapter(this);
		recyclerView.setLoadingListener(this);
		recyclerView.setAdapter(adapter);
		adapter.setData(messageList);
	}


	private void initToolbar() {
		if (toolBar != null) {
			setToolBar(toolBar);
		}
		setTitle("新闻");
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					// 确定点击事件
					currentPage = 1;
					loadMessages();
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// Enter normally.
				return false;
			}
		});
	}


	private void loadMessages() {
		String search = searchInput.getText().toString().trim();
		MessageListRequest request = new MessageListRequest();
		ListRequestQuery requestQuery = request.getQuery();
		requestQuery.setAction(QueryAction.FOUR);
		requestQuery.getTable().setPage(currentPage);
		// Empty or whitespace-only input sends no search key, so the query is unfiltered.
		if (!TextUtils.isEmpty(search)) {
			request.getQuery().getTable().getWhere().setSearchKey(search);
		}
		MApplication.apiRequest.send(request, this, 1);
	}


	private void handleMessages(MessageListResponse messageListResponse) {
		List<Message> messages = messageListResponse.getQuery().getMessages();
		// A page-1 response (first load, refresh or new search) replaces the list; any later page
		// is appended.
		if (currentPage == 1) {
			messageList.clear();
		}
		if (messages != null)
			messageList.addAll(messages);
		// The no-data view appears only when nothing at all is loaded; an empty later page leaves
		// earlier items shown.
		if (messageList.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			noNetView.setVisibility(View.GONE);
			recyclerView.setEmptyView(emptyLayout);
		}
		// onLoadMore compares messageList.size() against this total.
		totalCount = messageListResponse.getQuery().getTotal();
		adapter.setData(messageList);
	}


	public void onFailure(int i) {
		progressDialogDismiss();
		// Undo the increment onLoadMore made, so the next load-more asks for the same page again;
		// e.g. a failed page 3 resets currentPage to 2.
		if (currentPage > 1) {
			currentPage = currentPage - 1;
		}
		// Items already shown stay visible; the no-network view is used only when the list is
		// empty.
		if (messageList.size() == 0) {
			noDataView.setVisibility(View.GONE);
			noNetView.setVisibility(View.VISIBLE);
			recyclerView.setEmptyView(emptyLayout);
		}
	}


	public void onSuccess(MessageListResponse messageListResponse, int i) {
		// Only status 0 is treated as data; any other status rolls back a load-more page the same
		// way onFailure does.
		if (messageListResponse.getQuery().getStatus() == 0) {
			handleMessages(messageListResponse);
		} else if (currentPage > 1) {
			currentPage = currentPage - 1;
		}
	}


	public void onStart(int i) {
		progressDialogShow();
	}


	public void onFinish(int i) {
		progressDialogDismiss();
		// Either a refresh or a load-more may have started the request, so both indicators are
		// stopped.
		recyclerView.refreshComplete();
		recyclerView.loadMoreComplete();
	}


	public void onCache(MessageListResponse messageListResponse, int i) {
		// The cache fills an empty list only; a later page's network answer appends itself.
		if (messageList.isEmpty()) {
			handleMessages(messageListResponse);
		}
	}


	@Override
	public void onRefresh() {
		currentPage = 1;
		loadMessages();
	}


	@Override
	public void onLoadMore() {
		// For example, 20 loaded of a total of 45 requests the next page; 45 of 45 shows the toast
		// instead.
		if (messageList.size() < totalCount) {
			currentPage = currentPage + 1;
			loadMessages();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils2.show(getApplicationContext(), "没有更多数据");
					// No request is sent on this path, so the load-more footer is stopped
					// directly.
					recyclerView.loadMoreComplete();
				}
			});
		}
	}
}
