/*
 * Searches users by a typed key, lists the matches, and opens UserDataQueryDetailsActivity with
 * the tapped User serialized into the bundle. The keyboard search action and the search button
 * both go through search(), which rejects blank input and restarts at page 1. Paging state
 * (pageIndex, totalCount), the empty and no-network views and finishRefresh come from
 * BaseListActivity. getDataList exposes users to that base class, and its loadData hook issues the
 * same request as a search.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import com.bumptech.glide.Glide;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 说明：个人数据查询
 */
@ContentView(R.layout.activity_user_data_query)
public class UserDataQueryActivity extends BaseListActivity {

    @Resource(R.id.et_search)
    private DeleteEditText searchInput;

    /**
     * Created in onCreate after the adapter; the adapter receives it through setData in
     * handleUserList.
     */
    private List<User> users;

    private UserAdapter adapter;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected List getDataList() {
        // Returns null if called before onCreate has created the list.
        return users;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built without a list; handleUserList hands it users through setData.
        adapter = new UserAdapter(this);
        if (toolbar != null) {
            setToolBar(toolbar);
            setTitle("个人数据查询");
        }
        users = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // Position 0 is the list's header row, so position - 1 is the adapter index.
                User user = adapter.getItem(position - 1);
                bundle.putSerializable("user",user);
                switchToActivity(UserDataQueryDetailsActivity.class, bundle);
            }
        });
        recyclerView.setLoadingListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so every other IME action keeps its
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void search() {
        // Whitespace-only input counts as empty and sends no request.
        if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            ToastUtils2.show(UserDataQueryActivity.this, "请输入搜索内容");
        } else {
            // Setting pageIndex to 1 makes handleUserList drop the previous results instead of
            // appending to them.
            pageIndex = 1;
            requestUserList();
        }
    }


    @OnClick(R.id.btn_search)
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                search();
                break;
        }
    }

    /**
     * Queries the "ClassmateList" namespace with action QueryAction.TWO, filtered by the search
     * key.
     */
    private void requestUserList() {
        ListRequestQuery request = new ListRequestQuery();
        request.setNamespace("ClassmateList");
        request.setAction(QueryAction.TWO);
        Where where = new Where();
        where.setSearchKey(searchInput.getText().toString());
        request.getTable().setWhere(where);
        MApplication.dataManager.request(request, new ResponseCallback<UserListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserListResponseQuery arg0, int what) {
                super.onSuccess(arg0, what);
                handleUserList(arg0);
            }

            @Override
            public void onCache(UserListResponseQuery arg0, int what) {
                super.onCache(arg0, what);
                // Cached and network answers share handleUserList; with pageIndex 1, each one
                // clears the list first, so a cached result followed by a live one does not
                // duplicate rows.
                handleUserList(arg0);
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                // Runs after success and failure alike, so the refresh indicator always stops.
                finishRefresh();
            }

            @Override
            public void onFailure(String arg0, int what) {
                super.onFailure(arg0, what);
                // A failed request switches to the no-network view.
                showNoNetView();
            }
        });
    }


    private void handleUserList(UserListResponseQuery responseQuery) {
        totalCount = responseQuery.getTotal();
        // A total of 0 shows the no-data view, hides the no-network view and registers emptyLayout
        // as the list's empty view.
        if(totalCount ==0){
            noDataView.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyLayout);
        }
        // Page 1 replaces the rows; later pages append to them.
        if (pageIndex == 1)
            users.clear();
        if (responseQuery.getUsers() != null)
            users.addAll(responseQuery.getUsers());
        adapter.setData(users);
        // Also shows the no-data view when the answer had no users even though total was non-zero.
        if (users.size() == 0) {
            showNoDataView();
        }
    }

    @Override
    protected void loadData() {
        requestUserList();
    }

    @Override
    protected boolean hasScreenMenu() {
        return false;
    }

    /**
     * Binds one User to an item_user_data_auery row, showing name, student number, formatted
     * attendance with "%" and the avatar.
     */
    class UserAdapter extends BaseRecyclerAdapter<User> {

        public UserAdapter(Context context, List<User> datas) {
            super(context, datas);
        }

        public UserAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, User user, int position) {
            ImageView avatarImage;
            TextView nameText;
            TextView studentIdText;
            TextView attendanceText;
            avatarImage = holder.getView(R.id.iv_item_user_data);
            nameText = holder.getView(R.id.tv_item_user_data_name);
            studentIdText = holder.getView(R.id.tv_item_user_data_staudent_id);
            attendanceText = holder.getView(R.id.tv_item_user_data_attendance);
            nameText.setText(user.getName());
            studentIdText.setText("学号： " + user.getStudentId());
            attendanceText.setText(DensityUtil.formatNumber(user.getAttendance()) + "%");
            // The upload URL is built from imagePath alone, and the placeholder fills the slot
            // until the image arrives.
            Glide.with(context).load(ApiConfig.uploadUrl + user.getImagePath())
                    .placeholder(R.drawable.my_img_user)
                    .into(avatarImage);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_user_data_auery;
        }
    }
}
