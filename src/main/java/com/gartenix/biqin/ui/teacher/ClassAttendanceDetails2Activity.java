/*
 * Lists the classes for one teacher, or for one subject, under a header for that person, fetched
 * page by page through MApplication.apiRequest with this activity as the listener. onCreate reads
 * the intent bundle: a User object is shown at once, otherwise only its id is sent for details.
 * Type 4 selects the teaching-attendance query limited to the curriculum's subject, and any other
 * type selects the class-attendance query. The public onSuccess, onCache, onFailure, onStart and
 * onFinish handlers take the results. Pull-to-refresh resets pageIndex, and load-more advances it
 * while fewer rows than totalCount are held.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.biqin.ui.student.GradeDetailsActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ClassListRequest;
import com.gartenix.business.packet.ClassListResponse;
import com.gartenix.business.packet.UserDetailsRequest;
import com.gartenix.business.packet.UserDetailsResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import unnamed.HistoryAdapter;
import com.bumptech.glide.Glide;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

/**
 * 班级列表
 */
@ContentView(R.layout.activity_user_attendance_details)
public class ClassAttendanceDetails2Activity extends BaseListActivity implements BaseRecyclerAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
    @Resource(R.id.iv_user_details_data)
    private ImageView avatarView;
    @Resource(R.id.tv_user_data_details_name)
    private TextView nameView;
    @Resource(R.id.tv_user_data_details_attendance)
    private TextView attendanceView;
    @Resource(R.id.tv_user_data_details_attendance_label)
    private TextView attendanceLabel;
    private HistoryAdapter adapter;
    private List<Class> classes;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    private static final int FIRST_PAGE = 1;
    /**
     * Values of the "from" extra, which decide the screen a tapped class opens; FROM_CLASS has no
     * branch in onItemClick, so such taps open nothing.
     */
    public static final int FROM_TEACHER = 1;
    public static final int FROM_CLASS = 2;
    public static final int FROM_STUDENT = 3;
    private long teacherId;// 老师id
    /**
     * Defaults to 5, the same default read from the bundle, and a 0 is mapped back to 5 before
     * each request.
     */
    private int timeType = 5;
    /**
     * Stays -1 unless type 4 arrives with a curriculum, and is sent as the subject filter on every
     * request.
     */
    private long subjectId = -1;
    private int type;
    private int source;// 跳转来源

    @Override
    protected List getDataList() {
        return classes;
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    @Override
    protected void loadData() {
        loadClassList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        // The layout is shared with other screens, and its student-number field is hidden here.
        findViewById(R.id.tv_user_data_details_staudent_id).setVisibility(View.GONE);
        setTitle("班级列表");
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            User user = (User) bundle.getSerializable("user");
            timeType = bundle.getInt("timeType", 5);
            float attendance = bundle.getFloat("attendance");
            source = bundle.getInt("from");
            long id = bundle.getLong("id");
            if (user != null) {
                showUser(user);
            } else {
                loadUser(id);
            }
            // A positive rate passed in wins; showUser writes the user's own rate only while this
            // field is still empty.
            if (attendance > 0) {
                attendanceView.setText(DensityUtil.formatNumber(attendance) + "%");
            }

            // A missing type defaults to 3, the class-attendance mode.
            type = bundle.getInt("type", 3);
            if (type == 4) {
                attendanceLabel.setText("授课出勤率"); // 授课出勤率
                Curriculum curriculum = (Curriculum) bundle.getSerializable("curriculum");
                if (curriculum != null) {
                    teacherId = bundle.getLong("teacherId");
                    subjectId = curriculum.getSubjectId();
                }
            } else if (type == 3) {
                if (user != null) {
                    teacherId = user.getId();
                }
                attendanceLabel.setText("班级出勤率"); // 班级出勤率
            }
        }
        // Created before the adapter and the first request, because the response handlers clear
        // and append into this same list.
        classes = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this, classes);
        adapter.setOnItemClickListener(this);
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(adapter);
        loadClassList();
    }

    private void showUser(User user) {
        if (user == null) {
            return;
        }
        nameView.setText(user.getName());
        if (TextUtils.isEmpty(attendanceView.getText().toString())) {
            attendanceView.setText(DensityUtil.formatNumber(user.getAttendance()) + "%");
        }
        // The plain image path is used first, and the image object's path only when the plain one
        // is empty.
        String path = user.getImagePath();
        if (TextUtils.isEmpty(path) && user.getImage() != null) {
            path = user.getImage().getPath();
        }
        Glide.with(this).load(ApiConfig.uploadUrl + path).placeholder(R.drawable.my_img_user).into(avatarView);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Bundle bundle = new Bundle();
        // List positions run one ahead of adapter indexes, so position 1 is item 0. Students open
        // HistoryUserDataQuery2Activity with the source passed on, and teachers open
        // GradeDetailsActivity with the subject id.
        if (source == FROM_STUDENT) {
            bundle.putSerializable("class", adapter.getItem(position - 1));
            bundle.putInt("from", source);
            switchToActivity(HistoryUserDataQuery2Activity.class, bundle);
        } else if (source == FROM_TEACHER) {
            bundle.putSerializable("class", adapter.getItem(position - 1));
            bundle.putLong("subjectId", subjectId);
            switchToActivity(GradeDetailsActivity.class, bundle);
        }
    }

    private void loadUser(long id) {
        UserDetailsRequest request = new UserDetailsRequest();
        request.getQuery().setId(id);
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleUserDetails(UserDetailsResponse response) {
        // A non-zero status leaves the header as it was.
        if (response.getQuery().getStatus() == 0) {
            showUser(response.getQuery().getUser());
        }
    }

    private void loadClassList() {
        ClassListRequest request = new ClassListRequest();
        Table table = request.getQuery().getTable();
        // pageIndex and sortOrder are held by BaseListActivity, so refresh, load-more and the sort
        // menu all change what is asked for.
        table.setPage(pageIndex);
        table.setOrderType(sortOrder);
        Where where = new Where();
        where.setSubjectId(subjectId);
        // Type 4 sends action THREE, and every other type sends action TWO.
        if (type == 4) { // 授课出勤率
            request.getQuery().setAction(QueryAction.THREE);
        } else { // 班级出勤率
            request.getQuery().setAction(QueryAction.TWO);
        }
        if(timeType == 0) {
            timeType = 5;
        }
        where.setTimeType(timeType);
        table.setWhere(where);
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleClassList(ClassListResponse response) {
        if (response.getQuery().getStatus() == 0) {
            // The first page replaces the list and later pages append. A bad status on a later
            // page rolls pageIndex back so the next load-more asks for it again; for example,
            // after page 2 fails, pageIndex goes from 2 back to 1.
            if (pageIndex == FIRST_PAGE) {
                classes.clear();
            }
            classes.addAll(response.getQuery().getClasses());
            totalCount = response.getQuery().getTotal();
            // A total of 0 switches the empty layout to its no-data text.
            if (totalCount == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                recyclerView.setEmptyView(emptyLayout);
            }
            adapter.setData(classes);
        } else if (pageIndex > FIRST_PAGE) {
            pageIndex--;
        }
    }

    public void onFailure(int eventType) {
        // Same rollback as a bad status, after which the empty layout switches to its no-network
        // text.
        if (pageIndex > FIRST_PAGE) {
            pageIndex--;
        }
        noNetView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        recyclerView.setEmptyView(emptyLayout);
    }

    public void onSuccess(ClassListResponse response, int eventType) {
        handleClassList(response);
    }

    public void onSuccess(UserDetailsResponse response, int eventType) {
        handleUserDetails(response);
    }

    public void onStart(int eventType) {
        progressDialogShow();
    }

    /**
     * Ends both the refresh and the load-more spinners, whichever of them started this request.
     */
    public void onFinish(int eventType) {
        progressDialogDismiss();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    public void onCache(ClassListResponse response, int eventType) {
        // The cache fills an empty list only; a later page's network answer appends itself.
        if (classes.isEmpty()) {
            handleClassList(response);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = FIRST_PAGE;
        loadClassList();
    }

    @Override
    public void onLoadMore() {
        // With 10 of 25 rows held, pageIndex goes up and the next page is requested; with 25 of
        // 25, only a notice is shown. A null list also triggers a request.
        if (classes == null || classes.size() < totalCount) {
            pageIndex++;
            loadClassList();
        } else {
            // Posted so the notice and loadMoreComplete run after onLoadMore has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        }
    }

}
