/*
 * Loads the members of one class passed in the intent bundle and lists them with the leader first
 * and the rest sorted by student id. Tapping a member switches that member between the leader and
 * member roles. onCreate reads the class, initView wires the list and search box, and loadUsers
 * fetches up to 500 members filtered by the search text. handleUserList rebuilds the shared users
 * list that feeds the adapter. A confirmation dialog calls submitAppoint with the opposite role,
 * and a successful reply shows a toast, sets RESULT_OK and closes the screen.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.DialogButtonListener;
import unnamed.SearchAppointAdapter;
import unnamed.ListDividerDecoration;
import unnamed.PromptDialog;
import unnamed.QueryAction;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 搜索班级成员并委任考勤干部
 */
@ContentView(R.layout.activity_search)
public class SearchAppointActivity extends BaseActivity {

    private static final int REQUEST_MODE_LIST = 1;


    @Resource(R.id.et_search)
    public DeleteEditText et_seach;
    /**
     * Id of the class from the bundle, sent as the filter of both the member list and the
     * appointment request. It stays 0 when the bundle or its class is missing.
     */
    private long classId;
    private SearchAppointAdapter adapter;
    /**
     * Rows shown in the list, rebuilt by each successful or cached reply. showNoData and showNoNet
     * check its size, so the empty view only takes over when nothing is listed.
     */
    private List<User> users = new ArrayList<User>();
    private PromptDialog dialog;
    /**
     * Monitor value of the class, handed to the adapter when it is built. It is null when no class
     * arrived.
     */
    private String monitor;
    /**
     * Role codes compared with User.getRole(). They are also sent as the open flag of the
     * appointment request: 1 grants the role, 2 revokes it.
     */
    private static final int ROLE_LEADER = 1;
    private static final int ROLE_MEMBER = 2;
    @Resource(R.id.ll_empty)

    private LinearLayout  emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;

    @Resource(R.id.rv_recyclerview)
    public XRecyclerView mRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle!=null) {
            com.gartenix.business.model.Class mclass = (com.gartenix.business.model.Class) bundle.getSerializable("class");
            if (mclass!=null) {
                classId = mclass.getId();
                String className = mclass.getName();
                monitor = mclass.getMonitor();
                if (!TextUtils.isEmpty(className)) {
                    setTitle(className);
                }
            }

        }
        // initView must run after the bundle is read, because it passes monitor to the adapter
        // constructor. loadUsers comes after initView because its replies go to that adapter.
        initView();
        loadUsers();
    }

    private void initView() {
        // Paging and pull-to-refresh are off because loadUsers asks for up to 500 members in a
        // single request.
        mRv.setLoadingMoreEnabled(false);
        mRv.setPullRefreshEnabled(false);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAppointAdapter(this,monitor);
        mRv.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
        et_seach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action starts a load. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is one higher than the index in the adapter data. For
                // example, the first member arrives as position 1 and maps to item 0.
                User user = adapter.getItem(position-1);
                confirmAppoint(user);
            }
        });

        mRv.setAdapter(adapter);

    }

    /**
     * A search is just a reload, since loadUsers reads the current text of the box itself. An
     * empty box reloads the whole class.
     */
    private void search(){
        loadUsers();
    }

    @OnClick({ R.id.btn_search })
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search: {
                search();
            }
            break;
            default:
                break;
        }

    }


    /**
     * 根据班级id查询班级成员
     */
    private void loadUsers() {
        ListRequestQuery requestQuery = new ListRequestQuery();
        requestQuery.setNamespace("ClassmateList");
        Table table = requestQuery.getTable();
        table.setLimit(500);
        Where where = new Where();
        where.setClassId(classId);
        // The search key is set only for non-empty text, so a blank box lists every member of the
        // class.
        if (!TextUtils.isEmpty(et_seach.getText().toString())) {
            where.setSearchKey(et_seach.getText().toString());
        }
        table.setWhere(where);
        requestQuery.setAction(QueryAction.TWO);
        // Cached and fresh replies both go through handleUserList, so the list can be drawn twice.
        // A failure shows the no-network text only while nothing is listed.
        MApplication.dataManager.send(requestQuery, new ResponseCallback<UserListResponseQuery>(this) {
            @Override
            public void onSuccess(UserListResponseQuery response, int flag) {
                super.onSuccess(response, flag);
                handleUserList(response);
            }

            @Override
            public void onCache(UserListResponseQuery response, int flag) {
                super.onCache(response, flag);
                handleUserList(response);
            }

            @Override
            public void onFailure(String info, int flag) {
                super.onFailure(info, flag);
                showNoNet();
            }

        }, REQUEST_MODE_LIST);
    }

    private void handleUserList(UserListResponseQuery response) {
        int status = response.getStatus();
        // Any non-zero status leaves the current list and empty view as they are.
        if (status == 0) {
            // This local list shadows the users field. It holds the reply's data and is changed
            // below, while the field is what the adapter shows.
            List<User> users = response.getUsers();
            int total = response.getTotal();
            // The empty layout follows the total reported by the server, not the size of the
            // returned list.
            if (total == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            this.users.clear();
            if (users != null && users.size() > 0) {
                //查找班长
                for (User user : users) {
                    // Only the first member with the leader role moves to the front. The break
                    // right after the remove ends the loop, so iteration never continues over the
                    // changed list.
                    if (user.getRole() == ROLE_LEADER) {
                        this.users.add(user);
                        users.remove(user);
                        break;
                    }
                }
               //根据学号排序
               sortUsers(users);
               // The remaining members, sorted by student id, follow the leader. For example,
               // leader L with ids 03, 01, 02 gives L, 01, 02, 03.
               this.users.addAll(users);
            }

            // showNoData checks the field again, then shows the no-data text and sets the empty
            // layout as the list's empty view.
            if (this.users.size() == 0) {
                showNoData();
            }
            adapter.setData(this.users);
        }
    }

    /**
     * Sorts the list in place by the String order of getStudentId, comparing character by
     * character. For example, "10" sorts before "9".
     */
    private void sortUsers(List<User> users) {
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByStudentId((User) o1, (User) o2);
            }

            public int compareByStudentId(User user1, User user2) {
                return user1.getStudentId().compareTo(user2.getStudentId());
            }
        });
    }

    protected void showNoData() {
        // Does nothing while rows are listed, so an empty reply after a filled one never hides
        // members already shown.
        if (users.size() == 0) {
            noNetView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            mRv.setEmptyView(emptyLayout);
        }
    }

    protected void showNoNet() {
        // Like showNoData, this acts only when no rows are listed, so a failed reload keeps the
        // rows already on screen.
        if (users.size() == 0) {
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            mRv.setEmptyView(emptyLayout);
        }
    }

    /**
     * The text and action depend on the member's current role: a leader is offered removal of the
     * role, and anyone else is offered appointment.
     */
    private void confirmAppoint(final User user){
        String message = "";
        if (user.getRole()== ROLE_LEADER){
            message = "你确定取消委任吗？";
        }else {
            message = "你确定委任 "+ user.getName()+" 为考勤干部吗？";
        }
        // The dialog is kept in a field so the button callbacks can dismiss it. Each tap builds a
        // new one that replaces it.
        dialog = new PromptDialog.Builder(this).heightRatio(0.23f).widthRatio(0.65f)
                .cancelable(true)
                .title("委任确定").titleColor(R.color.black_light)
                .content(message).contentColor(R.color.black_light)
                .leftText("取消").leftTextColor(R.color.black_light)
                .rightText("确定").rightTextColor(R.color.green_main_text)
                .listener(new DialogButtonListener() {
                    @Override
                    public void onLeftClick(View v) {
                        dialog.dismissDialog();
                    }

                    @Override
                    public void onRightClick(View v) {
                        // The request carries the opposite role: a leader is sent ROLE_MEMBER (2),
                        // and anyone else is sent ROLE_LEADER (1).
                        if (user.getRole() == ROLE_LEADER){
                            submitAppoint(user.getId(), ROLE_MEMBER);
                        }else {
                            submitAppoint(user.getId(), ROLE_LEADER);
                        }
                        //调用提交接口;
                        dialog.dismissDialog();
                    }
                })
                .build();
        dialog.showDialog();
    }

    /**
     * 提交委任
     * @param userId
     * @param isOpen 2：撤销权限，1：开启权限
     */
    private void submitAppoint(long userId,int isOpen){
        Submit2RequestQuery requestQuery = new Submit2RequestQuery();
        requestQuery.setNamespace("AppointmentSubmit");
        requestQuery.setAction(QueryAction.ONE);
        requestQuery.setClassId(classId);
        requestQuery.setUserId(userId);
        requestQuery.setOpen(isOpen);
        // requestType mirrors isOpen (1 to appoint, 2 to revoke) and is passed as the request
        // flag. That flag comes back in onSuccess, where it chooses the toast text.
        int requestType =2;
        if (isOpen==ROLE_LEADER){
            requestType = 1;
        }
        MApplication.dataManager.send(requestQuery, new ResponseCallback<ResponseQuery>(this) {
            @Override
            public void onSuccess(ResponseQuery response, int flag) {
                super.onSuccess(response, flag);
                handleAppointResult(response, flag);
            }
        }, requestType);
    }

    /**
     * isOpen is the callback flag, which is the requestType set in submitAppoint. Only status 0
     * shows a toast and closes the screen with RESULT_OK; any other status leaves the screen open.
     */
    private void handleAppointResult(ResponseQuery response, int isOpen) {
        int status = response.getStatus();
        if (status == 0) {
            if (isOpen==1){
                ToastUtils2.show(this,"委任成功");
            }else {
                ToastUtils2.show(this,"取消委任成功");
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
