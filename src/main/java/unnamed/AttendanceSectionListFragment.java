/*
 * Lists the per-section attendance of one class on one day, paged through BaseListFragment and
 * sorted by an order type taken from the hosting TeacherInstructorDayActivity. requestSections
 * picks the query action from the user's group and filters by day and class. Both cached and
 * network responses flow into handleSectionResponse, which resets or extends the shared sections
 * list. Tapping a row opens AttendanceDetailsActivity, and an OK result from it closes the host
 * activity with OK as well.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.attendance.AttendanceDetailsActivity;
import com.gartenix.biqin.ui.attendance.TeacherInstructorDayActivity;
import com.gartenix.business.model.Section;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SectionAttendanceListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_list)
public class AttendanceSectionListFragment extends BaseListFragment {
    /**
     * Shared with the adapter and returned to the base class through getDataList; it is filled in
     * place.
     */
    protected List<Section> sections;
    private AttendanceSectionAdapter adapter;
    private String dayTime;
    private int orderType = 1;
    private int userType;
    private long classId;

    @Override
    protected List getDataList() {
        return sections;
    }

    public static AttendanceSectionListFragment newInstance(String dayTime, long classId) {
        Bundle bundle = new Bundle();
        bundle.putString("dayTime", dayTime);
        bundle.putLong("classId", classId);
        AttendanceSectionListFragment fragment = new AttendanceSectionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayTime = getArguments().getString("dayTime");
        classId = getArguments().getLong("classId");

        userType = AppConstants.currentUser.getType();
        sections = new ArrayList<>();

        // The host must be TeacherInstructorDayActivity, otherwise this cast throws; its orderType
        // is the initial sort.
        orderType = ((TeacherInstructorDayActivity) getActivity()).orderType;
        adapter = new AttendanceSectionAdapter(getActivity(), sections);
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        recycler_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View contentView, int position) {
                // Passes the section number, the class id, the day and the section's own id as
                // curriculumId.
                Bundle bundle = new Bundle();
                Section section = adapter.getItem(position - 1);
                bundle.putInt("section", section.getSection());
                bundle.putLong("id", classId);
                bundle.putString("time", dayTime);
                bundle.putLong("curriculumId", section.getId());
                switchToActivityForResult(AttendanceDetailsActivity.class, bundle, 1);
            }
        });
        loadData();
    }

    /**
     * Lets the host change the sort: the list restarts from page 1, so the next response replaces
     * the rows.
     */
    public void update(int orderType) {
        this.orderType = orderType;
        pageIndex = 1;
        loadData();
    }

    @Override
    protected void loadData() {
        requestSections();
    }

    private void requestSections() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setNamespace("SectionAttendanceList");
        int type = AppConstants.currentUser.getType();
        // Group A users query with THREE, group C with TWO, and everyone else with ONE.
        if (WeekFormatter.matchesGroupA(type)) {
            listRequestQuery.setAction(QueryAction.THREE);
        } else if (WeekFormatter.matchesGroupC(type)) {
            listRequestQuery.setAction(QueryAction.TWO);
        } else {
            listRequestQuery.setAction(QueryAction.ONE);
        }
        Table table = listRequestQuery.getTable();
        table.setPage(pageIndex);
        table.setOrderType(orderType);
        Where where = new Where();
        where.setTime(dayTime);
        where.setSquadId(classId);
        table.setWhere(where);
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<SectionAttendanceListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(SectionAttendanceListResponseQuery responseData, int requestCode) {
                super.onSuccess(responseData, requestCode);
                handleSectionResponse(responseData);
            }

            // A cached response fills an empty list only (with pageIndex 1 the later response
            // replaces it); a later page's network answer appends itself.
            @Override
            public void onCacheSuccess(SectionAttendanceListResponseQuery jsonData, int id) {
                super.onCacheSuccess(jsonData, id);
                if (sections.isEmpty()) {
                    handleSectionResponse(jsonData);
                }
            }

            @Override
            public void onFailure(String errorMsg, int requestCode) {
                super.onFailure(errorMsg, requestCode);
                // Undoes a page advance so that retrying asks for the same page; the first page
                // stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetState();
            }

            @Override
            public void onFinish(int requestCode) {
                super.onFinish(requestCode);
                finishLoading();
            }
        }, 1);
    }

    private void handleSectionResponse(SectionAttendanceListResponseQuery query) {
        // The response total is stored as pageSize for the base class.
        pageSize = query.getTotal();
        // Page 1 replaces the rows and later pages append. A null section list adds nothing, and
        // if the list is then empty the empty state is shown.
        if (pageIndex == 1) {
            sections.clear();
        }
        if (query.getSections() != null) {
            sections.addAll(query.getSections());
        }
        if (sections.size() == 0) {
            showEmptyState();
        }
        adapter.setData(sections);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the details screen is passed up to the host, which then finishes;
        // other results leave it open.
        if (Activity.RESULT_OK == resultCode) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }
}
