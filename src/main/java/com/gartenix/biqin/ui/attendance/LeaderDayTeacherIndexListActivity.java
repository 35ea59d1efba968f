package com.gartenix.biqin.ui.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.business.model.Section;
import com.gartenix.business.model.Teacher;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SectionAttendanceListResponseQuery;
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
import unnamed.TeacherAttendanceAdapter;
import unnamed.TeacherAttendanceAdapter2;

/**
 * 专业老师考勤 of today (day row 3 of DayAttendanceFragment), the teachers' sibling of
 * LeaderDayInstructorIndexListActivity. Opened without "section" it lists today's sections with
 * the number of teachers teaching; a section reopens this screen with "section" to list those
 * teachers, and a teacher opens LeaderDayTeacherClassListActivity (that teacher's classes then).
 */
@ContentView(R.layout.activity_list)
public class LeaderDayTeacherIndexListActivity extends BaseListActivity {

	@Resource(R.id.toolbar)
	protected Toolbar toolbar;

	private List<Section> sections;
	private List<Teacher> teachers;
	private TeacherAttendanceAdapter sectionAdapter;
	private TeacherAttendanceAdapter2 teacherAdapter;

	private String date;
	private String weekday;
	/**
	 * 0 while the sections are listed.
	 */
	private int section;

	@Override
	protected List getDataList() {
		return section > 0 ? teachers : sections;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolBar(toolbar);

		this.section = this.getIntentBundle().getInt("section");
		this.date = DateUtils.format(new Date(), "yyyy-MM-dd");
		this.weekday = DateUtils.getWeekday(this.date);

		this.recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
		if (section > 0) {
			setTitle(this.date + " " + this.weekday + " 第" + this.section + "节");
			this.teachers = new ArrayList<>();
			this.teacherAdapter = new TeacherAttendanceAdapter2(this, teachers);
			this.recyclerView.setAdapter(teacherAdapter);
			this.teacherAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// The click position runs one ahead of the index into teachers. The keys are
					// the ones LeaderDayTeacherClassListActivity reads.
					Teacher teacher = teacherAdapter.getItem(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("time", date);
					bundle.putString("week", weekday);
					bundle.putInt("section", section);
					bundle.putLong("id", teacher.getId());
					bundle.putString("name", teacher.getName());
					switchToActivityForResult(LeaderDayTeacherClassListActivity.class, bundle, 1);
				}
			});
		} else {
			setTitle(this.date + " " + this.weekday);
			this.sections = new ArrayList<>();
			this.sectionAdapter = new TeacherAttendanceAdapter(this, sections, TeacherAttendanceAdapter.MODE_TEACHER);
			this.recyclerView.setAdapter(sectionAdapter);
			this.sectionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					Bundle bundle = new Bundle();
					bundle.putInt("section", sectionAdapter.getItem(position - 1).getSection());
					switchToActivityForResult(LeaderDayTeacherIndexListActivity.class, bundle, 1);
				}
			});
		}

		this.loadData();
	}

	@Override
	protected void loadData() {
		if (section > 0) {
			loadTeachers();
		} else {
			loadSections();
		}
	}

	@Override
	protected boolean hasScreenMenu() {
		return true;
	}

	/**
	 * Today's sections; page 1 replaces the list and later pages append to it.
	 */
	private void loadSections() {
		ListRequestQuery query = new ListRequestQuery();
		query.setNamespace("SectionAttendanceList");
		query.setAction(QueryAction.THREE);

		Table table = query.getTable();
		table.setPage(this.pageIndex);
		table.setOrderType(this.sortOrder);

		Where where = new Where();
		where.setTime(this.date);
		table.setWhere(where);

		MApplication.dataManager.request(query, new ResponseCallback<SectionAttendanceListResponseQuery>(this, this.progressDialog) {
			@Override
			public void onSuccess(SectionAttendanceListResponseQuery query, int requestId) {
				super.onSuccess(query, requestId);
				showSections(query);
			}

			@Override
			public void onCacheSuccess(SectionAttendanceListResponseQuery query, int requestId) {
				super.onCacheSuccess(query, requestId);
				// The cache fills an empty list only; a later page's network answer appends itself.
				if (sections.isEmpty()) {
					showSections(query);
				}
			}

			@Override
			public void onFailure(String error, int requestId) {
				super.onFailure(error, requestId);
				if (pageIndex > 1) {
					pageIndex--;
				}
				showNoNetView();
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				finishRefresh();
			}
		});
	}

	private void showSections(SectionAttendanceListResponseQuery query) {
		totalCount = query.getTotal();
		if (pageIndex == 1) {
			sections.clear();
		}
		if (query.getSections() != null) {
			sections.addAll(query.getSections());
		}
		sectionAdapter.setData(sections);
		if (sections.size() == 0) {
			showNoDataView();
		}
	}

	/**
	 * The teachers (type 1, 专业老师) teaching in this section today.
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
		where.setType(1);
		table.setWhere(where);

		MApplication.dataManager.request(query, new ResponseCallback<TeacherListResponseQuery>(this, this.progressDialog) {
			@Override
			public void onSuccess(TeacherListResponseQuery query, int requestId) {
				super.onSuccess(query, requestId);
				showTeachers(query);
			}

			@Override
			public void onCacheSuccess(TeacherListResponseQuery query, int requestId) {
				super.onCacheSuccess(query, requestId);
				// The cache fills an empty list only; a later page's network answer appends itself.
				if (teachers.isEmpty()) {
					showTeachers(query);
				}
			}

			@Override
			public void onFailure(String error, int requestId) {
				super.onFailure(error, requestId);
				if (pageIndex > 1) {
					pageIndex--;
				}
				showNoNetView();
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				finishRefresh();
			}
		});
	}

	private void showTeachers(TeacherListResponseQuery query) {
		totalCount = query.getTotal();
		if (pageIndex == 1) {
			teachers.clear();
		}
		if (query.getTeachers() != null) {
			teachers.addAll(query.getTeachers());
		}
		teacherAdapter.notifyDataSetChanged();
		if (teachers.size() == 0) {
			showNoDataView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from further down the chain closes this screen too and is passed on.
		if (Activity.RESULT_OK == resultCode) {
			setResult(resultCode);
			this.finish();
		}
	}
}
