/*
 * Lists the students of one class with their attendance rate and counts of absences, late arrivals
 * and early departures over a day, week or month. onCreate reads time, title, class id and type
 * from the intent, sets the subtitle by type and builds the list with an adapter over studentList.
 * It then calls loadData, the hook the base list activity also uses to load pages. loadStudents
 * sends a paged request of 20 rows: page 1 replaces the list, later pages append, and a cached
 * answer fills the list only while it is empty. A RESULT_OK from a started screen closes this one
 * and passes RESULT_OK back.
 */
package com.gartenix.biqin.ui.attendance;

import android.content.Context;
import android.content.Intent;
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
import com.gartenix.business.model.Student;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.StudentListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtil;
import com.bumptech.glide.Glide;
import unnamed.ListDividerDecoration;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.ResponseCallback;

/**
 * 班级考勤详情（学生列表）
 */
@ContentView(R.layout.activity_class_attendance_list)
public class ClassStudentAttendanceActivity extends BaseListActivity {
    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.title_text_sub)
    private TextView subtitleText;
    /**
     * Shared with the base class through getDataList; the adapter is built over this same list,
     * and loadStudents changes it in place.
     */
    protected List<Student> studentList; // 学生列表

    private AttendanceStudentAdapter studentAdapter;
    private String time; // 考勤时间
    private long squadId; // 班级ID
    /**
     * Type 3 means time holds a month, type 1 a day ("yyyy-MM-dd"); any other value treats time as
     * a week number. The request action index is type - 1.
     */
    private int type;

    /**
     * Returns the live field itself, so the base class sees each page as soon as it is merged.
     */
    @Override
    protected List getDataList() {
        return studentList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBar(toolbar);

        Bundle bundle = getIntentBundle();
        time = bundle.getString("time");
        String title = bundle.getString("name");
        squadId = bundle.getLong("id");
        type = bundle.getInt("type");
        setTitle(title);

        // Subtitle examples: type 3 with a time ending in 05 shows 05月, type 1 shows the time as
        // is, and type 2 with time 12 shows 第12周.
        if (type == 3) {
            // 取时间末两位作为月份
            subtitleText.setText(time.substring(time.length() - 2) + "月");
        } else if (type == 1) {
            subtitleText.setText(time);
        } else {
            subtitleText.setText("第" + time + "周");
        }

        // The list must exist before the adapter is built over it and before loadData starts a
        // request.
        studentList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration divider = new ListDividerDecoration(this, R.drawable.shape_item_divider);
        recyclerView.addItemDecoration(divider);
        studentAdapter = new AttendanceStudentAdapter(this, this.studentList);
        recyclerView.setAdapter(studentAdapter);
        
        // 加载数据
        loadData();
    }

    @Override
    protected void loadData() {
        loadStudents();
    }

    /**
     * One row per student with avatar, name, attendance rate and up to three counters.
     */
    class AttendanceStudentAdapter extends BaseRecyclerAdapter<Student> {
        public AttendanceStudentAdapter(Context context, List<Student> list) {
            super(context, list);
        }

        public AttendanceStudentAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Student item, int position) {
            TextView nameText = holder.getView(R.id.tv_item_name);
            ImageView avatarView = holder.getView(R.id.iv_item_avatar);
            TextView attendanceText = holder.getView(R.id.tv_item_attendance);
            TextView truantText = holder.getView(R.id.tv_item_truant);
            TextView lateText = holder.getView(R.id.tv_item_late);
            TextView earlyText = holder.getView(R.id.tv_item_ahead);
            ImageView arrow = holder.getView(R.id.iv_item_arrow_right);
            // Each counter line is shown only when its count is above 0 and set to GONE otherwise,
            // so a recycled row never keeps a previous student's counter.
            int truant = item.getTruant(); // 旷课次数
            int late = item.getBehind(); // 迟到次数
            int early = item.getAhead(); // 早退次数
            if (truant > 0) {
                truantText.setText("旷课:" + truant + "节");
                truantText.setVisibility(View.VISIBLE);
            } else {
                truantText.setVisibility(View.GONE);
            }

            if (late > 0) {
                lateText.setText("迟到:" + late + "节");
                lateText.setVisibility(View.VISIBLE);
            } else {
                lateText.setVisibility(View.GONE);
            }

            if (early > 0) {
                earlyText.setText("早退:" + early + "节");
                earlyText.setVisibility(View.VISIBLE);
            } else {
                earlyText.setVisibility(View.GONE);
            }
            nameText.setText(item.getName());
            // Attendance rate is formatted by DensityUtil.formatDecimal and suffixed with %.
            attendanceText.setText(DensityUtil.formatDecimal(item
                    .getAttendance())
                    + "%");

            // With no image path the default picture is still loaded through Glide, which replaces
            // whatever a recycled row showed before.
            if (!TextUtils.isEmpty(item.getImagePath())) {
                Glide.with(context)
                        .load(ApiConfig.uploadUrl + item.getImagePath())
                        .placeholder(R.drawable.my_img_user)
                        .into(avatarView);
            } else {
                Glide.with(context).load(R.drawable.my_img_user).into(avatarView);
            }
            //设置是否可以点击
            if (itemClickListener != null) {
                arrow.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.item_select);
            } else {
                arrow.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.color.white);
            }

        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_attendance_student;
        }
    }


    /**
     * 加载学生列表
     */
    private void loadStudents() {
        // The action is chosen as type - 1, e.g. type 1 uses actionOf(0) and type 3 actionOf(2);
        // time and squadId filter the rows for every type.
        ListRequestQuery requestQuery = new ListRequestQuery();
        requestQuery.setNamespace("StudentTimeAttendanceList");
        requestQuery.setAction(QueryAction.actionOf(type - 1));
        Table table = requestQuery.getTable();
        // pageIndex and sortOrder come from the base list activity; each page holds 20 rows.
        table.setPage(pageIndex);
        table.setLimit(20);
        table.setOrderType(sortOrder);
        Where where = new Where();
        where.setTime(time);
        where.setSquadId(squadId);
        table.setWhere(where);

        MApplication.dataManager.request(requestQuery, new ResponseCallback<StudentListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(StudentListResponseQuery query, int flag) {
                super.onSuccess(query, flag);
                // totalCount comes from the response; page 1 clears the list so a refresh replaces
                // the rows, while later pages append to what is shown.
                totalCount = query.getTotal();
                if (pageIndex == 1) {
                    studentList.clear();
                }
                if (null != query.getStudents()) {
                    studentList.addAll(query.getStudents());
                }
                studentAdapter.setData(studentList);

                // When no rows are held after merging, the no-data view is shown.
                if (studentList.size() == 0) {
                    showNoDataView();
                }
            }

            @Override
            public void onCache(StudentListResponseQuery query, int flag) {
                super.onCache(query, flag);
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (!studentList.isEmpty()) {
                    return;
                }
                totalCount = query.getTotal();
                if (pageIndex == 1) {
                    studentList.clear();

                }
                if (null != query.getStudents()) {
                    studentList.addAll(query.getStudents());
                }
                studentAdapter.setData(studentList);

                if (studentList.size() == 0) {
                    showNoDataView();
                }
            }

            @Override
            public void onFailure(String msg, int flag) {
                super.onFailure(msg, flag);
                // Steps pageIndex back by one when a later page fails, e.g. from 3 to 2; page 1
                // stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onError(String msg, int flag) {
                super.onError(msg, flag);
                // An error, unlike a failure, switches to the no-network view and leaves pageIndex
                // as it is.
                showNoNetView();
            }

            @Override
            public void onFinish(int flag) {
                super.onFinish(flag);
                // Ends the base class's refresh state once the request finishes.
                finishRefresh();
            }
        });
    }

    @Override
    protected boolean hasScreenMenu() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            setResult(resultCode);
            finish();
        }
    }


}
