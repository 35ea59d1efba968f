/*
 * Lists the elective courses taught by the logged-in teacher for the current term, and opens a
 * course detail screen for result on tap. initRecyclerView sets up the toolbar, term label and
 * list, then starts the first load through loadData. loadCurriculums queries the "CurriculumList"
 * namespace filtered by the current user's id, and both cached and network answers go through
 * showCurriculums into the shared curriculums list. When the detail screen returns RESULT_OK, the
 * list is reloaded from page 1.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.CurriculumListResponseQuery;
import com.gartenix.business.query.ListRequestQuery2;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.CurriculumAdapter2;
import unnamed.DateUtils;
import unnamed.QueryAction;
import unnamed.ResponseCallback;

/**
 * 查看选修课程
 */
@ContentView(R.layout.activity_optional_course)
public class OptionalCourseActivity extends BaseListActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.toolbar)
    public Toolbar toolbar;
    @Resource(R.id.tv_school_term)
    public TextView tv_school_term;

    private CurriculumAdapter2 adapter;
    /**
     * Created with the activity and shared with the adapter, getDataList and showCurriculums,
     * which changes it in place.
     */
    private List<Curriculum> curriculums = new ArrayList<>();

    @Override
    protected List getDataList() {
        return curriculums;
    }


    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        setTitle("选修课程列表");
        tv_school_term.setText(DateUtils.getSchoolTerm());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CurriculumAdapter2(this, curriculums);
        recyclerView.setLoadingListener(this);
        // Load-more is off, so only the current page is requested and each refresh of page 1
        // replaces the list.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(adapter);
        setItemClickListener();
        // 加载数据
        loadData();
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The list position is one past the data index, so position 1 opens
                // curriculums.get(0).
                bundle.putSerializable("curriculum", curriculums.get(position - 1));
                // Request code 1 is what onActivityResult later receives, though it reacts to any
                // request that returns RESULT_OK.
                switchToActivityForResult(OptionalCourseDetailsActivity.class, bundle, 1);
            }
        });
    }


    private void loadCurriculums() {
        ListRequestQuery2 request = new ListRequestQuery2();
        request.setNamespace("CurriculumList");
        request.setAction(QueryAction.TWO);
        Table table = request.getTable();
        // Requires AppConstants.currentUser to be set; the teacher filter is the logged-in user's
        // id.
        Where where = new Where();
        where.setTeacherId(AppConstants.currentUser.getId());
        table.setWhere(where);
        table.setOrderType(this.sortOrder);
        table.setPage(this.pageIndex);
        MApplication.dataManager.send(request, new ResponseCallback<CurriculumListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(CurriculumListResponseQuery response, int method) {
                super.onSuccess(response, method);
                showCurriculums(response, method);
            }

            @Override
            public void onCache(CurriculumListResponseQuery response, int method) {
                // Cache and network answers both render; on page 1 each one replaces the list, so
                // whichever arrives last is what remains.
                super.onCache(response, method);
                showCurriculums(response, method);
            }

            @Override
            public void onFailure(String result, int method) {
                super.onFailure(result, method);
                showNoNetView();
            }

            @Override
            public void onFinish(int method) {
                super.onFinish(method);
                finishRefresh();
            }
        });
    }

    private void showCurriculums(CurriculumListResponseQuery response, int method) {
        List<Curriculum> curriculums_ = response.getCurriculums();
        totalCount = response.getTotal();
        if (pageIndex == 1)
            curriculums.clear();
        // A null or empty page adds nothing, and an empty list after that shows the no-data view.
        if (curriculums_ != null && curriculums_.size() > 0)
            curriculums.addAll(curriculums_);
        adapter.setData(curriculums);
        if (curriculums.size() == 0) {
            showNoDataView();
        }
    }


    @Override
    protected void loadData() {
        loadCurriculums();
    }

    @Override
    protected boolean hasScreenMenu() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resetting pageIndex to 1 makes showCurriculums clear the list before refilling it.
        if (resultCode == RESULT_OK) {
            pageIndex = 1;
            loadCurriculums();
        }
    }
}
