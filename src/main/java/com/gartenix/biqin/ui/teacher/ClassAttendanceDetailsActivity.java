/*
 * Lists the classes linked to an instructor, or to a teacher within one subject, under a header
 * for that person, fetched page by page through MApplication.dataManager with inline
 * ResponseCallback objects. onCreate reads the intent bundle, shows the passed User or requests
 * its details by id, and sets type, teacherId and subjectId. It then calls loadData, which sends
 * loadClassList with the pageIndex and sortOrder held by BaseListActivity. Results flow through
 * handleClassList into the shared classes list, while failures roll the page back and show the
 * no-network view.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ClassListResponseQuery;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.RequestQuery;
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
import unnamed.ResponseCallback;

/**
 * 班级列表
 */
@ContentView(R.layout.activity_user_attendance_details)
public class ClassAttendanceDetailsActivity extends BaseListActivity implements BaseRecyclerAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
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
    private long teacherId;// 老师id
    /**
     * Defaults to 5, and a 0 is replaced by 5 before each request.
     */
    private int timeType = 5;
    /**
     * Stays -1 unless type 4 arrives with a curriculum, and is sent as the subject filter in both
     * modes.
     */
    private long subjectId = -1;
    private int type;

    @Override
    protected List getDataList() {
        return classes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        // The shared layout's student-number field is hidden here.
        findViewById(R.id.tv_user_data_details_staudent_id).setVisibility(View.GONE);
        setTitle("班级列表");
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            User user = (User) bundle.getSerializable("user");
            timeType = bundle.getInt("timeType", 5);
            float attendance = bundle.getFloat("attendance");
            long id = bundle.getLong("id");
            if (user != null) {
                showUser(user);
            } else {
                loadUser(id);
            }
            // A positive rate from the bundle wins; showUser fills the field only while it is
            // still empty.
            if (attendance > 0) {
                attendanceView.setText(DensityUtil.formatNumber(attendance) + "%");
            }
            // A missing type means 3, the instructor's class list.
            type = bundle.getInt("type", 3);
            if (type == 4) {
                attendanceLabel.setText("课程出勤率"); // 课程出勤率
                Curriculum curriculum = (Curriculum) bundle.getSerializable("curriculum");
                if (curriculum != null) {
                    teacherId = bundle.getLong("teacherId");
                    subjectId = curriculum.getSubjectId();
                }
            } else if (type == 3) {
                // Opened with only the instructor's "id" (the search), his classes are those of that id.
                teacherId = user != null ? user.getId() : id;
                attendanceLabel.setText("班级出勤率"); // 班级出勤率
            }
        }
        // Must exist before the adapter and the first load, because the callbacks clear and append
        // into this same instance.
        classes = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this, classes);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Both gestures are switched on, and since this class defines no onRefresh or onLoadMore,
        // those listener methods come from BaseListActivity.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);
        loadData();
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
        // List positions run one ahead of adapter indexes, so position 1 is item 0.
        Class class_ = adapter.getItem(position - 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("class", class_);
        switchToActivity(HistoryUserDataQuery2Activity.class, bundle);
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    private void loadUser(long id) {
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setId(id);
        requestQuery.setNamespace("UserDetails");
        // Only success is handled, so on any other outcome the header keeps its layout defaults.
        MApplication.dataManager.send(requestQuery, new ResponseCallback<UserResponseQuery>(this, false) {

            @Override
            public void onSuccess(UserResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                handleUser(response);
            }
        }, 1);
    }

    private void handleUser(UserResponseQuery queryResponse) {
        showUser(queryResponse.getUser());
    }

    private void loadClassList() {
        ListRequestQuery request = new ListRequestQuery();
        request.setNamespace("ClassAttendanceList");
        Table table = request.getTable();
        table.setPage(pageIndex);
        table.setOrderType(sortOrder);
        Where where = new Where();
        where.setSubjectId(subjectId);
        // Type 4 filters by teacher with action THREE; any other type filters by instructor with
        // action ONE. Both use teacherId.
        if (type == 4) { // 课程出勤率
            where.setTeacherId(teacherId);
            request.setAction(QueryAction.THREE);
        } else {
            request.setAction(QueryAction.ONE);
            where.setInstructorId(teacherId);
        }
        if(timeType == 0) {
            timeType = 5;
        }
        where.setTimeType(timeType);
        table.setWhere(where);
        MApplication.dataManager.send(request, new ResponseCallback<ClassListResponseQuery>(this, progressDialog) {

            @Override
            public void onSuccess(ClassListResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                handleClassList(response);
            }

            @Override
            public void onCache(ClassListResponseQuery response, int requestId) {
                super.onCache(response, requestId);
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (classes.isEmpty()) {
                    handleClassList(response);
                }
            }

            @Override
            public void onFinish(int requestId) {
                super.onFinish(requestId);
                finishRefresh();
            }

            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message,requestId);
                // A failed later page moves pageIndex back, for example from 3 to 2, so the next
                // load-more asks for page 3 again; a failure on the first page leaves it at 1.
                if (pageIndex > FIRST_PAGE) {
                    pageIndex--;
                }
                showNoNetView();
            }
        }, 1);
    }

    private void handleClassList(ClassListResponseQuery queryResponse) {
        // The first page replaces the list and later pages append. A missing class list adds
        // nothing but still updates totalCount.
        if (pageIndex == FIRST_PAGE) {
            classes.clear();
        }
        totalCount = queryResponse.getTotal();
        if (queryResponse.getClasses() != null) {
            classes.addAll(queryResponse.getClasses());
        }
        adapter.setData(classes);
        // An empty list after the update shows the no-data view.
        if(classes.size()==0){
            showNoDataView();
        }
    }

    @Override
    protected void loadData() {
        loadClassList();
    }

}
