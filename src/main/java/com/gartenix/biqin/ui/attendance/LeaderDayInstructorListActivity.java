/*
 * Lists the instructors with attendance for one period of today and opens one instructor's class
 * list when a name is tapped. onCreate takes the period from the launch bundle, computes today's
 * date and weekday, titles the screen with all three, and builds the adapter over teachers before
 * loading. loadTeachers queries TeacherTimeAttendanceList for that date and period with type 2,
 * and its callbacks fill teachers or show the empty or offline view.
 */
package com.gartenix.biqin.ui.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Teacher;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.TeacherListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.DateUtils;
import unnamed.ListDividerDecoration;
import unnamed.QueryAction;
import unnamed.ResponseCallback;
import unnamed.TeacherAttendanceAdapter2;

/**
 * 年级长辅导老师考勤到班列表
 *
 */
@ContentView(R.layout.activity_list)
public class LeaderDayInstructorListActivity extends BaseListActivity {

	@Resource(R.id.toolbar)
	Toolbar toolbar;

	protected List<Teacher> teachers;
	private TeacherAttendanceAdapter2 adapter;

	private int section;
	private String date;
	private String weekday;	//星期

	@Override
	protected List getDataList() {
		return teachers;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolBar(toolbar);

		this.section = this.getIntentBundle().getInt("section");
		// The date and weekday are computed here rather than passed in, and each click reuses them
		// so the class list shows the same day as this title.
		this.date = DateUtils.format(new Date(), "yyyy-MM-dd");
		this.weekday = DateUtils.getWeekday(this.date);
		// For section 2 the title ends in " 第2节"; a missing section reads as 0.
		setTitle(this.date + " " + this.weekday+" 第"+this.section+"节");

		this.teachers = new ArrayList<>();

		this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
		this.adapter = new TeacherAttendanceAdapter2(this, teachers);
		this.recyclerView.setAdapter(adapter);
		this.adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Bundle bundle = new Bundle();
				// position - 1 is the tapped row in teachers. The keys written below (time, week,
				// section, id, name) are the ones LeaderDayInstructorClassListActivity reads, so
				// renaming one side breaks the other.
				long teacherId = adapter.getItem(position - 1).getId();
				String name = adapter.getItem(position - 1).getName();
				bundle.putString("time", date);
				bundle.putString("week", weekday);
				bundle.putInt("section", section);
				bundle.putLong("id", teacherId);
				bundle.putString("name", name);
				switchToActivityForResult(LeaderDayInstructorClassListActivity.class, bundle, 1);
			}
		});

		this.loadData();
	}

	@Override
	protected void loadData() {
		this.loadTeachers();
	}

	@Override
	protected boolean hasScreenMenu() {
		return true;
	}

	/**
	 * 获取老师列表
	 */
	private void loadTeachers() {

		ListRequestQuery query = new ListRequestQuery();
		query.setNamespace("TeacherTimeAttendanceList");
		query.setAction(QueryAction.ONE);

		Table table = query.getTable();
		table.setPage(this.pageIndex);
		table.setOrderType(this.sortOrder);

		Where where = new Where();
		where.setTime(this.date);
		where.setSection(section);
		where.setType(2);	//type=2是辅导老师
		table.setWhere(where);

		MApplication.dataManager.request(query, new ResponseCallback<TeacherListResponseQuery>(this, this.progressDialog) {
			@Override
			public void onSuccess(TeacherListResponseQuery query, int requestId) {
				super.onSuccess(query, requestId);

				totalCount = query.getTotal();
				// Page 1 replaces teachers and later pages append, so 10 held plus 10 more from
				// page 2 gives 20.
				if (pageIndex == 1) {
					teachers.clear();
				}

				if (query.getTeachers() != null) {
					teachers.addAll(query.getTeachers());
				}

				adapter.notifyDataSetChanged();
				if(teachers.size()==0){
					showNoDataView();
				}
			}

			@Override
			public void onCacheSuccess(TeacherListResponseQuery query, int requestId) {
				super.onCacheSuccess(query, requestId);
				// The cache fills an empty list only; a later page's network answer appends itself.
				if (!teachers.isEmpty()) {
					return;
				}

				// Reached only with an empty list; if onSuccess later runs for page 1, it clears
				// these cached rows before adding its own.
				totalCount = query.getTotal();
				if (pageIndex == 1) {
					teachers.clear();
				}

				if (query.getTeachers() != null) {
					teachers.addAll(query.getTeachers());
				}

				adapter.notifyDataSetChanged();
				if(teachers.size()==0){
					showNoDataView();
				}
			}

			@Override
			public void onFailure(String error, int requestId) {
				super.onFailure(error, requestId);
				// A failed later page is taken back off pageIndex (3 becomes 2); page 1 stays 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				showNoNetView();
			}

			@Override
			public void onError(String error, int errorCode, int requestId) {
				super.onError(error, errorCode, requestId);

				// An error swaps in the empty view only when no teacher is listed.
				if(teachers.size()==0){
					showNoDataView();
				}
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				finishRefresh();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the class list is forwarded and this screen closes, so the result climbs
		// back through LeaderDayInstructorIndexListActivity as well.
		if (Activity.RESULT_OK == resultCode) {
			setResult(resultCode);
			this.finish();
		}
	}
}
