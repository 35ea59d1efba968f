/*
 * Shows today's attendance per class period and opens the instructor list for a tapped period.
 * onCreate formats today as yyyy-MM-dd, titles the screen with the date and weekday, builds the
 * adapter over sections and loads. loadSections queries the SectionAttendanceList namespace for
 * that date page by page, and its callbacks fill sections or show the empty or offline view. A
 * RESULT_OK from the instructor list is forwarded and closes this screen.
 */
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
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SectionAttendanceListResponseQuery;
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

/**
 * 年级长辅导老师考勤列表
 *
 */
@ContentView(R.layout.activity_list)
public class LeaderDayInstructorIndexListActivity extends BaseListActivity {

	@Resource(R.id.toolbar)
	protected Toolbar toolbar;

	private List<Section> sections;
	private TeacherAttendanceAdapter adapter;

	private String date;

	@Override
	protected List getDataList() {
		return sections;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolBar(toolbar);

		// The date is read from the device clock only when the screen is created, so the list
		// stays on that day even if it is left open past midnight.
		this.date = DateUtils.format(new Date(), "yyyy-MM-dd");
		String weekday = DateUtils.getWeekday(this.date);
		setTitle(this.date + " " + weekday);

		this.sections = new ArrayList<>();

		recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.shape_item_divider));
		this.adapter = new TeacherAttendanceAdapter(this, sections, 3);
		this.recyclerView.setAdapter(adapter);
		this.adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Bundle bundle = new Bundle();
				// Only the tapped row's section number is passed on, read at position - 1 because
				// the click position is one ahead of the list index. The next screen works out
				// today's date again by itself.
				bundle.putInt("section", adapter.getItem(position - 1).getSection());
				switchToActivityForResult(LeaderDayInstructorListActivity.class, bundle, 1);
			}
		});

		this.loadData();
	}

	@Override
	protected void loadData() {
		this.loadSections();
	}

	@Override
	protected boolean hasScreenMenu() {
		return true;
	}

	private void loadSections() {

		ListRequestQuery query = new ListRequestQuery();
		query.setNamespace("SectionAttendanceList");
		query.setAction(QueryAction.THREE);

		Table table = query.getTable();
		table.setPage(this.pageIndex);
		table.setOrderType(this.sortOrder);

		// Only the date is set in the filter; no section or teacher narrows it.
		Where where = new Where();
		where.setTime(this.date);
		table.setWhere(where);

		MApplication.dataManager.request(query, new ResponseCallback<SectionAttendanceListResponseQuery>(this, this.progressDialog) {
			@Override
			public void onSuccess(SectionAttendanceListResponseQuery query, int requestId) {
				super.onSuccess(query, requestId);

				totalCount = query.getTotal();
				if (pageIndex == 1) {
					sections.clear();
				}

				if (query.getSections() != null) {
					sections.addAll(query.getSections());
				}

				// The adapter is handed sections again through setData rather than told through
				// notifyDataSetChanged, which the other lists here use.
				adapter.setData(sections);
                if(sections.size()==0){
                    showNoDataView();
                }
			}

			@Override
			public void onCacheSuccess(SectionAttendanceListResponseQuery responseQuery, int requestId) {
				super.onCacheSuccess(responseQuery, requestId);
				// The cache fills an empty list only; a later page's network answer appends itself.
				if (!sections.isEmpty()) {
					return;
				}

				// Runs only on an empty list; if onSuccess later runs for page 1, it clears these
				// rows before adding its own.
				totalCount = responseQuery.getTotal();
				if (pageIndex == 1) {
					sections.clear();
				}

				if (responseQuery.getSections() != null) {
					sections.addAll(responseQuery.getSections());
				}

				adapter.setData(sections);
                if(sections.size()==0){
                    showNoDataView();
                }
			}

			@Override
			public void onFailure(String error, int requestId) {
				super.onFailure(error, requestId);
				// A failed later page is taken back off pageIndex (3 becomes 2); page 1 is left as
				// it is.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// RESULT_OK from LeaderDayInstructorListActivity is forwarded and this screen closes,
			// so the result keeps moving back up the chain.
			setResult(resultCode);
			this.finish();
		}
	}
}
