/*
 * Lists personal reminder messages in a paged, searchable, pull-to-refresh list. loadMessages
 * builds a request from the current page and the trimmed search text and sends it with this
 * activity as the callback. onSuccess and onCache pass responses to showMessages, which replaces
 * the list on page 1 and appends on later pages. A failed load, or one that returns a non-zero
 * status, steps the page back by one. Enter in the search box, refresh, and notification
 * broadcasts of type 4 to 20 restart at page 1, while load more advances until the list reaches
 * the server total. Tapping a message opens either leave details or pending approval.
 */
package com.gartenix.biqin.ui.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.gartenix.biqin.ui.teacher.PendingApprovalActivity;
import com.gartenix.business.model.Leave;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.ScheduleState;
import com.gartenix.business.packet.MessageListRequest;
import com.gartenix.business.packet.MessageListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.MessageAdapter3;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_personal_reminder)
public class PersonalReminderActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.toolbar) private Toolbar toolbar;
    @Resource(R.id.rv_message) private XRecyclerView recyclerView;
    @Resource(R.id.ll_empty) private LinearLayout emptyView;
    @Resource(R.id.et_search_key) private EditText searchEdit;
    @Resource(R.id.tv_message_header_text) private TextView headerText;
    private MessageAdapter3 messageAdapter;
    /**
     * Accumulates Message rows across pages. Only showMessages changes it, clearing it on page 1
     * and appending otherwise.
     */
    private List messages = new ArrayList();
    /**
     * The total reported by the last shown response. onLoadMore stops requesting once messages
     * reaches it.
     */
    private int totalCount;
    private int page = 1;
    private Bundle intentBundle;
    private ReminderReceiver receiver;
    public static final String KEY_IS_TEACHER = "isTeacher";
    private boolean teacherFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        initToolbar();
        initRecycler();
        initItemClick();
        loadMessages();

        receiver = new ReminderReceiver();
        registerReceiver(receiver, new IntentFilter("com.gartenix.biqin.notification"));
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to the ACTION_UP of Enter fires one search per key press instead
                // of one each for down and up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    page = 1;
                    loadMessages();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    class ReminderReceiver extends BroadcastReceiver {
        private ReminderReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            final int messageType = intent.getIntExtra("type", -1);
            // Types 4 through 20 inclusive reload from page 1, a wider range than the leave list's
            // receiver accepts. A missing extra, read as -1, is ignored.
            if (messageType > 3 && messageType < 21) {
                page = 1;
                loadMessages();
            }
        }
    }

    private void initItemClick() {
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Subtracting 1 skips the XRecyclerView refresh header at row 0.
                Message message = messageAdapter.getItem(position - 1);
                Leave leave = message.getLeave();
                ScheduleState scheduleState = message.getScheduleState();
                // A leave with a positive id takes priority and opens the details screen with
                // isFromMessage set to true.
                if (leave != null && leave.getId() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leave", leave);
                    bundle.putBoolean("isFromMessage", true);
                    switchToActivity(LeaveDetailsActivity.class, bundle);
                } else {
                    // Without such a leave, a schedule state opens PendingApprovalActivity for a
                    // result with request code 1. A message with neither does nothing on tap.
                    if (scheduleState != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", scheduleState.getStatus());
                        bundle.putLong("classId", scheduleState.getClassId());
                        switchToActivityForResult(PendingApprovalActivity.class, bundle, 1);
                    }
                }
            }
        });
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter3(this);
        // User type 1 gets the leave-approval wording, and every other type gets the generic to-do
        // wording.
        if (AppConstants.currentUser.getType() == 1) {
            headerText.setText("欢迎使用个人提醒,当您提交了请假,销假申请,审批结果马上会在这里通知您。");
        } else {
            headerText.setText("欢迎使用个人提醒,当您待办事项或相关消息,会在这里通知你。");
        }
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(messageAdapter);
    }

    private void initToolbar() {
        if (toolBar != null) {
            setToolBar(toolBar);
        }
        setTitle("个人提醒");
    }

    private void loadMessages() {
        // The box is read on every load, so refresh and load more keep filtering by whatever text
        // it holds at that moment.
        String searchKey = searchEdit.getText().toString().trim();
        MessageListRequest request = new MessageListRequest();
        request.getQuery().setAction(QueryAction.ONE);
        request.getQuery().getTable().setPage(page);
        // An empty or whitespace-only box sends no search key, so the query goes out unfiltered.
        if (!TextUtils.isEmpty(searchKey)) {
            request.getQuery().getTable().getWhere().setSearchKey(searchKey);
        }
        // Request code 1 is passed back to the callbacks, which here do not switch on it.
        MApplication.apiRequest.send(request, this, 1);
    }

    private void showMessages(MessageListResponse response) {
        final List<Message> messageList = response.getQuery().getMessages();

        totalCount = response.getQuery().getTotal();
        // Page 1 clears the list before appending, so a refresh or a new search replaces the old
        // rows instead of adding to them.
        if (page == 1) {
            messages.clear();
        }
        if (messageList != null) {
            messages.addAll(messageList);
        }
        messageAdapter.setData(messages);

        // The empty view is set only when no message is loaded at all, not when a later page comes
        // back empty.
        if (messages.size() == 0) {
            recyclerView.setEmptyView(emptyView);
        }
    }

    public void onFailure(int requestCode) {
        // Rolls back the onLoadMore increment so the failed page is requested again next time.
        // Page 1 is never pushed below 1.
        if (page > 1) {
            page--;
        }
        if (messages.size() == 0) {
            recyclerView.setEmptyView(emptyView);
        }
    }

    public void onSuccess(MessageListResponse response, int requestCode) {
        if (response.getQuery().getStatus() == 0) {
            showMessages(response);
        } else if (page > 1) {
            page--;
        }
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
        // Both the refresh header and the load-more footer are stopped, whichever one started the
        // load.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    public void onCache(MessageListResponse response, int requestCode) {
        // The cache fills an empty list only; a later page's network answer appends itself.
        if (messages.isEmpty()) {
            showMessages(response);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadMessages();
    }

    @Override
    public void onLoadMore() {
        // No request is sent once the loaded count reaches the server total. With totalCount 20
        // and 20 messages, only the toast appears and the footer is stopped.
        if (messages.size() >= totalCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(PersonalReminderActivity.this.getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            page++;
            loadMessages();
        }
    }
}
