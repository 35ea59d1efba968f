/*
 * Shows the signed-in user's header (name, attendance rate, avatar) above the whole class list,
 * which is fetched in one request; tapping a class opens SearchAppointActivity. onCreate fills the
 * header from AppConstants.currentUser, builds the adapter over the shared classes list and calls
 * loadClassList. Success and cache answers go through handleClassList, and a failure goes to
 * showNoNetView. When the opened screen comes back with RESULT_OK, the list is fetched again.
 */
package com.gartenix.biqin.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.packet.ClassListRequest;
import com.gartenix.business.query.ClassListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import unnamed.HistoryAdapter;
import com.bumptech.glide.Glide;
import unnamed.QueryAction;
import unnamed.ResponseCallback;

/**
 * 班级列表 - 班级列表2
 */
@ContentView(R.layout.activity_user_attendance_details)
public class Appoint2Activity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Request code that ties the SearchAppointActivity result back to onActivityResult, where it
     * triggers a reload.
     */
    private static final int REQUEST_CODE_SEARCH = 1;
    @Resource(R.id.iv_user_details_data)
    private ImageView userImage;
    @Resource(R.id.tv_user_data_details_name)
    private TextView nameView;
    @Resource(R.id.tv_user_data_details_staudent_id)
    private TextView studentIdView;
    @Resource(R.id.tv_user_data_details_attendance)
    private TextView attendanceView;
    @Resource(R.id.tv_user_data_details_attendance_label)
    private TextView attendanceLabel;

    @Resource(R.id.recycler_list)
    private XRecyclerView classList;
    private HistoryAdapter adapter;
    private List<Class> classes;
    private long userId;
    @Resource(R.id.ll_empty)
    LinearLayout emptyLayout;//空布局
    @Resource(R.id.tv_no_data)
    TextView noDataView;//没有数据时用
    @Resource(R.id.tv_no_net)
    TextView noNetView;//没有网络时用
    /**
     * Never changed in this class, so it stays 1 and every successful answer replaces the list
     * rather than appending to it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("班级列表");
        attendanceLabel.setText("带班出勤率"); // 带班出勤率
        // Without a current user the header keeps its layout defaults and userId stays 0, but the
        // list is still loaded.
        if (AppConstants.currentUser != null) {
            userId = AppConstants.currentUser.getId();
            nameView.setText(AppConstants.currentUser.getName());
            studentIdView.setVisibility(View.GONE);
            attendanceView.setText(DensityUtil.formatNumber(AppConstants.currentUser.getAttendance()) + "%");
            String path;
            // The image object's path wins over the plain image path; when the chosen path is
            // empty, the built-in user drawable is set and no image request is made.
            if (AppConstants.currentUser.getImage() != null) {
                path = AppConstants.currentUser.getImage().getPath();
            } else {
                path = AppConstants.currentUser.getImagePath();
            }
            if (!TextUtils.isEmpty(path)) {
                Glide.with(this).load(ApiConfig.uploadUrl + path).placeholder(R.drawable.my_img_user).into(userImage);
            } else {
                userImage.setImageResource(R.drawable.my_img_user);
            }
        }
        // The list must exist before the adapter wraps it and before loadClassList runs, since the
        // callbacks clear and fill this same instance.
        classes = new ArrayList<>();
        classList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this, classes);
        adapter.setOnItemClickListener(this);
        // Paging and pull-to-refresh are off because the single request asks for up to 10000 rows.
        classList.setPullRefreshEnabled(false);
        classList.setLoadingMoreEnabled(false);
        classList.setAdapter(adapter);
        loadClassList();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The list's positions run one ahead of the adapter's indexes, so position 1 maps to item
        // 0.
        Class class_ = adapter.getItem(position - 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", class_);
        switchToActivityForResult(SearchAppointActivity.class, bundle, REQUEST_CODE_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result reloads; backing out with RESULT_CANCELED leaves the list as it
        // was.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            loadClassList();
        }
    }

    private void loadClassList() {
        ClassListRequest request = new ClassListRequest();
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ClassList");
        query.setAction(QueryAction.TWO);
        Table table = query.getTable();
        table.setLimit(10000);
        MApplication.dataManager.send(query, new ResponseCallback<ClassListResponseQuery>(this, progressDialog, true) {

            @Override
            public void onSuccess(ClassListResponseQuery response, int result) {
                super.onSuccess(response, result);
                handleClassList(response);
            }

            @Override
            public void onCache(ClassListResponseQuery response, int result) {
                super.onCache(response, result);
                // A cache callback may carry no answer, and only a present one is shown; the later
                // network answer replaces it because page stays 1.
                if (response != null) {
                    handleClassList(response);
                }
            }

            @Override
            public void onFinish(int eventType) {
                super.onFinish(eventType);
                onLoadFinished();
            }

            @Override
            public void onFailure(String message, int eventType) {
                super.onFailure(message, eventType);
                showNoNetView();
            }
        }, 1);
    }

    private void handleClassList(ClassListResponseQuery queryResponse) {
        // A non-zero status leaves both the list and the empty views untouched.
        if (queryResponse.getStatus() == 0) {
            if (page == 1) {
                classes.clear();
            }
            classes.addAll(queryResponse.getClasses());
            adapter.setData(classes);
            if (classes.size() == 0)
                showNoDataView();
        }
    }

    private void onLoadFinished() {

    }

    private void showNoNetView(){
        // Acts only on an empty list, so a failed reload keeps the rows already shown instead of
        // swapping in the no-network view.
        if(classes!=null&&classes.size()<=0){
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            classList.setEmptyView(emptyLayout);
        }
    }


    /**
     * Called only after a successful answer left zero classes; it puts the no-data text into the
     * shared empty layout.
     */
    private void showNoDataView(){
        if(classes!=null&&classes.size()<=0){
            noDataView.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.GONE);
            classList.setEmptyView(emptyLayout);
        }
    }
}
