/*
 * Searches teachers by name and returns the chosen one to the caller. The search button or the
 * keyboard's search action calls doSearch, which resets to page 1. requestTeachers sends a paged
 * list query with the trimmed key through dataManager. Network replies go through
 * handleTeacherList, which replaces the list on page 1 and appends on later pages. Load-more
 * raises pageNumber and onLoadFailure lowers it again. Tapping a row finishes the activity with
 * the teacher in the result intent.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.Teacher;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.TeacherListResponse;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;
import unnamed.ListDividerDecoration;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;
import com.bumptech.glide.Glide;
import unnamed.ApiConfig;

@ContentView(R.layout.activity_search)
public class TeacherSearchActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.et_search)
    private DeleteEditText searchInput;

    @Resource(R.id.rv_recyclerview)
    private XRecyclerView rvTeachers;

    /**
     * Shared with the adapter. It is cleared and refilled in place, not replaced.
     */
    private List<Teacher> teachers;

    @Resource(R.id.ll_empty)
    private LinearLayout llEmpty;

    @Resource(R.id.tv_no_data)
    private TextView tvNoData;

    @Resource(R.id.tv_no_net)
    private TextView tvNoNet;

    private TeacherAdapter adapter;

    private int pageNumber = 1;

    /**
     * Total from the last status-0 reply, used by onLoadMore to stop paging.
     */
    private int totalCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teachers = new ArrayList<>();
        searchInput.setHint("请输入老师姓名");
        setTitle("选择老师");
        adapter = new TeacherAdapter(this, teachers);
        rvTeachers.setLayoutManager(new LinearLayoutManager(this));
        rvTeachers.setAdapter(adapter);
        rvTeachers.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
        adapter.setData(teachers);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions are offset by one. The chosen teacher goes back under the "teacher"
                // extra with RESULT_OK.
                Teacher teacher = adapter.getItem(position - 1);
                Intent intent = new Intent();
                intent.putExtra("teacher", teacher);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvTeachers.setLoadingListener(this);
        //搜索结果
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other editor action returns false and
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void doSearch() {
        String searchKey = searchInput.getText().toString();
        // This checks the untrimmed text, so blank spaces pass here and are caught again in
        // requestTeachers.
        if (TextUtils.isEmpty(searchKey)) {
            ToastUtils2.show(this, "请输入搜索内容");
        } else {
            pageNumber = 1;
            requestTeachers();
        }
    }

    @OnClick(R.id.btn_search)
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                doSearch();
                break;
        }
    }

    private void requestTeachers() {
        String searchkey = searchInput.getText().toString().trim();
        // After trimming, whitespace-only input such as "  " is rejected. Both list indicators are
        // stopped so a pull-to-refresh does not keep spinning.
        if (TextUtils.isEmpty(searchkey)) {
            ToastUtils2.show(this, "请输入老师姓名");
            rvTeachers.refreshComplete();
            rvTeachers.loadMoreComplete();
            return;
        }
        ListRequestQuery listRequest = new ListRequestQuery();
        // The namespace names the list; the page and search key go in the table's where clause.
        listRequest.setNamespace("TeacherList");
        Table table = listRequest.getTable();
        table.setPage(pageNumber);
        Where where = new Where();
        where.setSearchKey(searchkey);
        table.setWhere(where);
        // A network reply goes through handleTeacherList; a cached one only fills an empty list,
        // since a later page's network reply appends itself.
        MApplication.dataManager.sendRequest(listRequest, new ResponseCallback<TeacherListResponse>(this, progressDialog) {
            @Override
            public void onSuccess(TeacherListResponse response, int responseId) {
                super.onSuccess(response, responseId);
                handleTeacherList(response);
            }

            @Override
            public void onCacheSuccess(TeacherListResponse response, int responseId) {
                super.onCacheSuccess(response, responseId);
                if (teachers.isEmpty()) {
                    handleTeacherList(response);
                }
            }

            @Override
            public void onFinish(int responseId) {
                super.onFinish(responseId);
                onLoadFinish(responseId);
            }

            @Override
            public void onFailure(String errorMsg, int responseId) {
                super.onFailure(errorMsg, responseId);
                onLoadFailure(responseId);
            }
        }, 1);
    }

    private void handleTeacherList(TeacherListResponse response) {
        if (response.getQuery().getStatus() == 0) {
            // Non-zero status changes nothing, but onFinish still stops the indicators.
            totalCount = response.getQuery().getTotal();
            if (pageNumber == 1) {//当页码是一的时候就清空页码集合
                teachers.clear();
            }
            // Page 1 gives a fresh list; pages 2 and later add after the rows already shown.
            teachers.addAll(response.getQuery().getTeachers());
            adapter.setData(teachers);

            if (teachers.size() == 0) {//如果当前页面保存的数据长度等于0代表没有数据
                tvNoData.setVisibility(View.VISIBLE);
                tvNoNet.setVisibility(View.GONE);
                rvTeachers.setEmptyView(llEmpty);
            }
        }
    }

    public void onLoadFinish(int responseId) {
        progressDialogDismiss();
        rvTeachers.refreshComplete();
        rvTeachers.loadMoreComplete();
    }

    public void onLoadFailure(int responseId) {
        // A failed page 3 returns pageNumber to 2, so the next load-more asks for page 3 again.
        // Page 1 never drops to 0.
        if (pageNumber > 1) {
            pageNumber--;
        }
        // The no-network view appears only when nothing is shown; earlier rows stay visible on
        // failure.
        if (teachers.size() == 0) {
            tvNoData.setVisibility(View.GONE);
            tvNoNet.setVisibility(View.VISIBLE);
            rvTeachers.setEmptyView(llEmpty);
        }
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestTeachers();
    }


    @Override
    public void onLoadMore() {
        // With a total of 25 and 20 rows held, another page is requested; at 25 rows the toast
        // shows instead.
        if (teachers != null && teachers.size() >= totalCount) {
            //提示没有更多数据
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    rvTeachers.loadMoreComplete();
                }
            });
        } else {
            // The page number goes up before the request and is rolled back if the request
            // fails.
            pageNumber++;
            requestTeachers();
        }
    }

    /**
     * Binds each Teacher to a row showing name, department, job number and avatar.
     */
    public static class TeacherAdapter extends BaseRecyclerAdapter<Teacher> {

        public TeacherAdapter(Context context, List<Teacher> datas) {
            super(context, datas);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Teacher item, int position) {

            TextView tvName = holder.getView(R.id.tv_item_teacher_name);
            TextView tvJobId = holder.getView(R.id.tv_item_teacher_jobid);
            ImageView ivAvatar = holder.getView(R.id.iv_item_teacher_avatar);
            // Builds "name（department）" with full-width brackets, or just the name when the
            // department is empty.
            StringBuffer buffer = new StringBuffer();
            buffer.append(item.getName());
            if (!TextUtils.isEmpty(item.getDepartment())) {
                buffer.append("（").append(item.getDepartment()).append("）");
            }
            tvName.setText(buffer.toString());
            tvJobId.setText(item.getNumber());
            // With no image path the default avatar is loaded directly. Otherwise the path is
            // appended to ApiConfig.uploadUrl, with the default avatar shown while loading.
            if (TextUtils.isEmpty(item.getImagePath())) {
                Glide.with(context).load(R.drawable.my_img_user).into(ivAvatar);
            } else {
                Glide.with(context).load(ApiConfig.uploadUrl + item.getImagePath()).placeholder(R.drawable.my_img_user).into(ivAvatar);
            }
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_teacher_search;
        }
    }

}
