/*
 * Shows a selected user's header, a ranking number and a paged attendance list for that user.
 * Requests go through MApplication.apiRequest.send with this activity passed in, and onStart,
 * onCache, onSuccess, onFailure and onFinish handle the request's progress and result. A popup on
 * the choice text picks school, grade or class scope, which changes both the ranking shown and the
 * timeType sent with the request, then reloads page 1. Refresh resets page to 1, load-more
 * advances it, and a failure or non-zero status on a later page steps it back.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.AttendanceListRequest;
import com.gartenix.business.packet.AttendanceListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.DensityUtil;
import com.bumptech.glide.Glide;
import unnamed.SelectPopupWindow;
import unnamed.ToastUtils2;
import unnamed.UserAttendanceAdapter;

/**
 * 说明：个人数据查询 - 详情
 */
@ContentView(R.layout.activity_user_data_query_details)
public class UserDataQueryDetailsActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    @Resource(R.id.tv_details_user_data_ranking)
    private TextView rankingText;

    @Resource(R.id.tv_user_data_details_choice)
    private TextView choiceText;

    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerView;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;

    @Resource(R.id.iv_details_user_data_avatar)
    private ImageView avatarImage;

    @Resource(R.id.tv_details_user_data_name)
    private TextView nameText;

    @Resource(R.id.tv_details_user_data_staudent_id)
    private TextView studentIdText;

    @Resource(R.id.tv_details_user_data_attendance)
    private TextView attendanceText;

    /**
     * Seeds both userId and timeType, so without a passed user the list is requested for user id
     * 1.
     */
    private static final int DEFAULT_VALUE = 1;
    private int page = 1;

    private int total;

    private long userId = DEFAULT_VALUE;

    private UserAttendanceAdapter adapter;

    private List<Curriculum> curriculums;

    private int schoolRanking; //全校

    private int gradeRanking; //全级

    private int classRanking; //全班

    /**
     * Popup position plus one: 1 for the first item, 2 for the second, 3 for the third.
     */
    private int timeType = DEFAULT_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            User user = (User) bundle.getSerializable("user");
            if (user != null) {
                setTitle(user.getName());
                userId = user.getId();
                nameText.setText(user.getName());
                studentIdText.setText("学号： " + user.getStudentId());
                attendanceText.setText(DensityUtil.formatNumber(user.getAttendance()) + "%");
                // No placeholder is set, so the avatar stays empty until the image loads.
                Glide.with(this).load(ApiConfig.uploadUrl + user.getImagePath())
                        .into(avatarImage);
                classRanking = user.getClassRanking();
                schoolRanking = user.getSchoolRanking();
                gradeRanking = user.getGradeRanking();
                // Negative rankings are shown as 0.
                if(classRanking<0)
                    classRanking=0;
                if(schoolRanking<0)
                    schoolRanking=0;
                if(gradeRanking<0)
                    gradeRanking=0;
                // The school ranking is shown first, matching the first popup item.
                rankingText.setText(String.valueOf(schoolRanking));
            }
        }
        curriculums = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadingListener(this);
        adapter = new UserAttendanceAdapter(this, curriculums);
        recyclerView.setAdapter(adapter);
        loadAttendanceList();
    }

    /**
     * The 1 passed to send comes back as the what argument to the callbacks, which do not read it.
     */
    private void loadAttendanceList() {
        AttendanceListRequest request = new AttendanceListRequest();
        Table table = request.getQuery().getTable();
        table.setPage(page);
        Where where = new Where();
        where.setUserId(userId);
        where.setTimeType(timeType);
        table.setWhere(where);
        MApplication.apiRequest.send(request, this, AttendanceListResponse.class, 1);
    }

    /**
     * Page 1 replaces the rows and later pages append to them. A non-zero status on a later page
     * rolls page back, so the next load-more asks for the same page again.
     */
    private void handleAttendanceResponse(AttendanceListResponse response) {
        if (response.getQuery().getStatus() == 0) {
            total = response.getQuery().getTotal();
            if (page == 1)
                curriculums.clear();
            curriculums.addAll(response.getQuery().getCurriculums());
            adapter.setData(curriculums);
        } else if (page > 1) {
            page--;
        }
    }

    @Override
    @OnClick({R.id.tv_user_data_details_choice})
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.tv_user_data_details_choice:
                final List<String> items = new ArrayList<>();
                items.add("全校");
                items.add("全级");
                items.add("全班");
                SelectPopupWindow<String> popupWindow = new SelectPopupWindow<>(this, items);
                popupWindow.setItemClickListener(new SelectPopupWindow.ItemClickListener<String>() {
                    @Override
                    public void onClick(View v, int position, String data) {
                        // Example: tapping the second item at position 1 sets timeType 2 and shows
                        // gradeRanking.
                        timeType = position +1;
                        // Resetting page makes the answer replace the rows of the previous scope
                        // instead of appending to them.
                        page = 1;
                        loadAttendanceList();
                        choiceText.setText(items.get(position));
                        switch (position) {
                            case 0:
                                rankingText.setText(String.valueOf(schoolRanking));
                                break;
                            case 1:
                                rankingText.setText(String.valueOf(gradeRanking));
                                break;
                            case 2:
                                rankingText.setText(String.valueOf(classRanking));
                                break;
                        }
                    }
                });
                popupWindow.showPopup(view);
                break;
        }
    }


    @Override
    public void onRefresh() {
        page = 1;
        loadAttendanceList();
    }

    @Override
    public void onLoadMore() {
        // Example: total 30 with 30 rows loaded sends no request. The toast and loadMoreComplete
        // run on a later main-thread pass.
        if (curriculums != null && curriculums.size() >= total) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            page++;
            loadAttendanceList();
        }
    }

    /**
     * Undoes a load-more increment so the next attempt asks for the same page; page never drops
     * below 1.
     */
    public void onFailure(int what) {
        if (page > 1) {
            page--;
        }
    }

    public void onSuccess(AttendanceListResponse response, int what) {
        handleAttendanceResponse(response);
    }

    /**
     * Paired with onFinish, which dismisses the dialog again.
     */
    public void onStart(int what) {
        progressDialogShow();
    }

    /**
     * Closes both the refresh and load-more indicators, because one request path serves both.
     */
    public void onFinish(int what) {
        progressDialogDismiss();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    public void onCache(AttendanceListResponse response, int what) {
        // The cache fills an empty list only; a later page's network answer appends itself.
        if (curriculums.isEmpty()) {
            // During a refresh or scope change the list is not empty, so cached data is skipped
            // and the old rows stay until the network answer arrives.
            handleAttendanceResponse(response);
        }
    }
}
