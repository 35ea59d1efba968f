/*
 * Shows the students of one elective course and lets the teacher search them and appoint or cancel
 * the course's attendance officer. The base class's initRecyclerView hook reads the course from
 * the launching intent, builds the adapter, wires the search box and row clicks, then requests the
 * first page. Each page request goes through loadClassmates, whose answers land in showUsers;
 * showUsers rebuilds the shared users list on page 1 and appends on later pages, always moving the
 * officer's row to the front. Tapping a row opens a confirmation dialog, and confirming sends an
 * appointment request that closes the screen with RESULT_OK on success.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.Curriculum;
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
import java.util.List;

import unnamed.AssignDialog;
import unnamed.AssignDialogListener;
import unnamed.BaseRecyclerAdapter;
import unnamed.ListDividerDecoration;
import unnamed.OptionalCourseAdapter;
import unnamed.QueryAction;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 选修课详情界面
 */
@ContentView(R.layout.activity_optional_course_details)
public class OptionalCourseDetailsActivity extends BaseListActivity implements XRecyclerView.LoadingListener {
    /**
     * Course id from the intent; it filters the student query and is sent as both subject and
     * curriculum id on appointment. It stays 0 when no bundle was passed, and then no course
     * filter is added.
     */
    private long subjectId;
    private String classroom;
    private String officerName;
    private String subjectName;
    /**
     * Current search text; when null or empty no search key goes into the query, so the full
     * course list is returned.
     */
    private String keyword;
    /**
     * The one list the adapter displays and getDataList returns, with the officer, when found, at
     * index 0.
     */
    private List<User> users = new ArrayList<>();
    private OptionalCourseAdapter classmateAdapter;
    private AssignDialog assignDialog;//委任弹窗
    /**
     * Value sent as "open" to appoint; cancelling sends 2 instead, see showAssignDialog.
     */
    private static final int OPEN_STATUS = 1;//委任
    private static final int CANCEL_TYPE = 4;//取消委任
    private static final int ASSIGN_TYPE = 3;//委任为考勤员
    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.et_search)
    private DeleteEditText searchEdit;

    @Override
    protected List getDataList() {
        return this.users;
    }

    @Override
    protected void initRecyclerView() {
        // Order matters: loadCurriculumInfo must fill officerName and classroom before initList
        // hands them to the adapter, and loadClassmates runs last because its answers are written
        // into classmateAdapter.
        super.initRecyclerView();
        loadCurriculumInfo();
        initList();
        bindListeners();
        loadClassmates();
    }

    private void loadCurriculumInfo() {
        if (toolbar != null) {
            setToolBar(toolbar);
        }
        // Without a bundle every course field keeps its default: subjectId 0 and officerName null,
        // so no row is treated as the officer.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle == null) {
            return;
        }
        Curriculum curriculum = (Curriculum) bundle.getSerializable("curriculum");
        subjectName = curriculum.getSubjectName();
        subjectId = curriculum.getSubjectId();
        classroom = curriculum.getClassroom();
        // officerName is only set for an officer with a non-empty name; otherwise it stays null,
        // and String.equals(null) is false, so no row matches.
        if (curriculum.getAttendanceOfficer() != null && !TextUtils.isEmpty(curriculum.getAttendanceOfficer().getName())) {
            officerName = curriculum.getAttendanceOfficer().getName();
        }
        setTitle(subjectName);
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
        classmateAdapter = new OptionalCourseAdapter(this, officerName);
        recyclerView.setAdapter(classmateAdapter);
        recyclerView.setLoadingMoreProgressStyle(17);
        classmateAdapter.setClassName(classroom);
        // The adapter gets the same list instance that showUsers later clears and refills.
        classmateAdapter.setData(users);
    }

    private void bindListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchEdit.setOnDeleteListener(new DeleteEditText.OnDeleteListener() {
            @Override
            public void onDelete() {//重新加载
                // Clearing the keyword and going back to page 1 makes the next answer replace the
                // filtered rows with the full list.
                keyword = "";
                pageIndex = 1;
                loadClassmates();
            }
        });
        classmateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is one ahead of the data index, so one is subtracted before
                // reading the user.
                User user = classmateAdapter.getItem(position - 1);
                showAssignDialog(user);
            }
        });

    }

    private void performSearch() {
        this.keyword = searchEdit.getText().toString().trim();
        // An empty search only shows a hint and sends nothing; the keyword stays empty, so later
        // page loads are unfiltered.
        if (TextUtils.isEmpty(this.keyword)) {
            ToastUtils2.show(OptionalCourseDetailsActivity.this,"请输入搜索内容");
            return;
        }
        // A new search starts at page 1 so showUsers discards rows of the previous result.
        pageIndex = 1;
        this.loadClassmates();
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    @Override
    protected void loadData() {
        loadClassmates();
    }

    @OnClick(R.id.btn_search)
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                performSearch();
                break;
        }
    }

    /**
     * 学生列表
     */
    private void loadClassmates() {
        // The query is rebuilt on every call from the current keyword, subjectId, sortOrder and
        // pageIndex.
        ListRequestQuery request = new ListRequestQuery();
        request.setNamespace("ClassmateList");
        request.setAction(QueryAction.THREE);
        Table table = request.getTable();
        Where where = new Where();
        if (!TextUtils.isEmpty(this.keyword)) {
            where.setSearchKey(this.keyword);
        }
        if (subjectId > 0) {
            where.setCurriculumId(subjectId);
        }
        table.setWhere(where);
        table.setOrderType(sortOrder);
        table.setPage(pageIndex);
        MApplication.dataManager.send(request, new ResponseCallback<UserListResponseQuery>(this, progressDialog) {
            @Override
            public void onFinish(int loadType) {
                super.onFinish(loadType);
                // Ends the list's refresh or load-more state once the request completes.
                finishRefresh();
            }

            @Override
            public void onSuccess(UserListResponseQuery responseQuery, int loadType) {
                super.onSuccess(responseQuery, loadType);
                showUsers(responseQuery, loadType);
            }

            @Override
            public void onCache(UserListResponseQuery responseQuery, int loadType) {
                super.onCache(responseQuery, loadType);
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (users.isEmpty()) {
                    showUsers(responseQuery, loadType);
                }
            }

            @Override
            public void onFailure(String message, int loadType) {
                super.onFailure(message, loadType);
                // Steps the page back so the failed page is asked for again next time, e.g. a
                // failed page 3 leaves pageIndex at 2; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onNoNetwork(String message, int loadType) {
                super.onNoNetwork(message, loadType);
                showNoNetView();
            }
        });
    }

    /**
     * @param responseQuery 加载的数据
     */
    private void showUsers(UserListResponseQuery responseQuery, int loadType) {
        totalCount = responseQuery.getTotal();
        List<User> users = responseQuery.getUsers();
        // Page 1 replaces the shown rows; any later page is appended to them.
        if (pageIndex == 1) {
            this.users.clear();
        }
        if (users != null && users.size() > 0) {
            // 考勤员排在列表最前
            for (User user : users) {
                // The officer is found by name, and only the first match is moved; it is removed
                // from the response list before addAll so it is not added twice. Example: [A,
                // B(officer), C] becomes B, A, C.
                if (user.getName().equals(officerName)) {
                    this.users.add(user);
                    users.remove(user);
                    break;
                }
            }
            this.users.addAll(users);
        }

        // The adapter is handed the list again after each change so it redraws.
        classmateAdapter.setData(this.users);
        //暂无数据
        if (this.users.size() == 0) {
            showNoDataView();
        }
    }

    /**
     * 提交委任
     *
     * @param userId
     * @param open
     */
    private void submitAppointment(long userId, int open) {
        Submit2RequestQuery query = new Submit2RequestQuery();
        query.setNamespace("AppointmentSubmit");
        query.setAction(QueryAction.TWO);
        query.setSubjectId(subjectId);
        // The same course id is sent in both the subject and curriculum fields.
        query.setCurriculumId(subjectId);
        query.setUserId(userId);
        query.setOpen(open);
        // Maps the request to a load type returned to onSuccess: open 1 gives 3 (appoint), any
        // other value, here 2, gives 4 (cancel).
        int loadType = open == OPEN_STATUS ? ASSIGN_TYPE : CANCEL_TYPE;
        MApplication.dataManager.send(query, new ResponseCallback<ResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(ResponseQuery responseQuery, int loadType) {
                super.onSuccess(responseQuery, loadType);
                dismissProgress();
                onSubmitDone(responseQuery, loadType);
            }
        }, loadType);
    }

    private void onSubmitDone(ResponseQuery responseQuery, int loadType) {
        // Load types 1 or 3 report a successful appointment; anything else, in practice 4, reports
        // a cancellation.
        if (loadType == OPEN_STATUS || loadType == ASSIGN_TYPE) {
            ToastUtils2.show(OptionalCourseDetailsActivity.this,"委任成功");
        } else {
            ToastUtils2.show(OptionalCourseDetailsActivity.this,"取消委任成功");
        }
        // RESULT_OK tells the launching screen the officer changed before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    private void showAssignDialog(final User user) {
        // 点击的是当前考勤员则取消委任
        boolean isAssigned = user.getName().equals(officerName);
        String title;
        String message;
        // 2 asks the server to cancel the appointment, OPEN_STATUS to make it.
        final int open = isAssigned ? 2 : OPEN_STATUS;
        if (isAssigned) {
            title = "取消委任";
            message = "你确定取消委任吗？";
        } else {
            title = "委任确定";
            message = "你确定委任" + user.getName() + "为" + subjectName + "这门选修课的考勤员吗？";
        }
        assignDialog = new AssignDialog.Builder(this)
                .setHeightScale(0.23f)
                .setWidthScale(0.65f)
                .setCancelable(true)
                .setTitle(title)
                .setTitleColor(R.color.black_light)
                .setContent(message)
                .setContentColor(R.color.black_light)
                .setLeftButtonText("取消")
                .setLeftButtonTextColor(R.color.black_light)
                .setRightButtonText("确定")
                .setRightButtonTextColor(R.color.green_main_text)
                .setOnClickListener(new AssignDialogListener() {
                    @Override
                    public void onLeftClick(View view) {
                        assignDialog.dismiss();
                    }

                    @Override
                    public void onRightClick(View view) {
                        //提交委任信息
                        submitAppointment(user.getId(), open);
                        // The dialog closes right away; the result is reported by onSubmitDone
                        // only when the request succeeds.
                        assignDialog.dismiss();
                    }
                }).build();
        assignDialog.show();
    }
}
