/*
 * Lists the class sections held on one day for one subject, paged and in the order chosen by the
 * host activity. onViewCreated reads the day and subject from the arguments, builds the list and
 * loads the first page. loadSections picks the query action from the logged-in user's type and
 * fills the shared sections list from network or cached answers. Tapping a row opens that
 * section's attendance details, and update reloads from page 1 with a new order.
 */
package unnamed;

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
public class SectionAttendanceListFragment extends BaseListFragment {
    private List<Section> sections;
    private AttendanceSectionAdapter adapter;
    /**
     * Replaced in onViewCreated by the host activity's order, and later by update.
     */
    private int orderType = 1;
    private String dayTime;
    private long subjectId;

    @Override
    protected List getDataList() {
        return sections;
    }

    public static SectionAttendanceListFragment newInstance(String dayTime, long subjectId) {
        Bundle args = new Bundle();
        args.putString("dayTime", dayTime);
        args.putLong("id", subjectId);
        SectionAttendanceListFragment fragment = new SectionAttendanceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayTime = getArguments().getString("dayTime");
        subjectId = getArguments().getLong("id");
        orderType = AppConstants.currentUser.getType();
        sections = new ArrayList<>();
        // The host must be a TeacherInstructorDayActivity; its orderType is the value that
        // requests use.
        orderType = ((TeacherInstructorDayActivity)getActivity()).orderType;
        adapter = new AttendanceSectionAdapter(getActivity(),sections);
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        recycler_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The click position is one higher than the item index, so position 1 opens the
                // first section.
                Section section = adapter.getItem(position - 1);
                // The section's own id travels under the "curriculumId" key, together with the day
                // and the section number; the screen is started with request code 1.
                bundle.putLong("curriculumId", section.getId());
                bundle.putString("time", dayTime);
                bundle.putInt("section", section.getSection());
                switchToActivityForResult(AttendanceDetailsActivity.class, bundle, 1);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        loadSections();
    }

    private void loadSections() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("SectionAttendanceList");
        // The user's type decides the action: group A gets THREE, group C gets TWO and any other
        // type gets ONE.
        int type = AppConstants.currentUser.getType();
        if (WeekFormatter.matchesGroupA(type)) {
            query.setAction(QueryAction.THREE);
        } else if (WeekFormatter.matchesGroupC(type)){
            query.setAction(QueryAction.TWO);
        }else {
            query.setAction(QueryAction.ONE);
        }
        Table table = query.getTable();
        // pageIndex, pageSize and the state helpers are inherited from BaseListFragment. Page and
        // order go into the table, and the day and subject into the where clause.
        table.setPage(pageIndex);
        table.setOrderType(orderType);
        Where where = new Where();
        where.setTime(dayTime);
        where.setSubjectId(subjectId);
        table.setWhere(where);
        MApplication.dataManager.sendRequest(query, new ResponseCallback<SectionAttendanceListResponseQuery>(getActivity()) {

            @Override
            public void onSuccess(SectionAttendanceListResponseQuery result, int requestId) {
                super.onSuccess(result, requestId);
                // pageSize receives the total count reported by the server.
                pageSize = result.getTotal();
                // Page 1 replaces the list and later pages append; the empty state shows only when
                // no sections are loaded at all.
                if (pageIndex == 1) {
                    sections.clear();
                }
                if (result.getSections() != null) {
                    sections.addAll(result.getSections());
                }
                adapter.setData(sections);
                if (sections.size() == 0) {
                    showEmptyState();
                }
            }

            @Override
            public void onCache(SectionAttendanceListResponseQuery result, int requestId) {
                // A cached result fills an empty list only, through the same steps as a fresh one;
                // a later page's network answer appends itself.
                super.onCache(result, requestId);
                if (!sections.isEmpty()) {
                    return;
                }
                pageSize = result.getTotal();
                if (pageIndex == 1) {
                    sections.clear();
                }
                if (result.getSections() != null) {
                    sections.addAll(result.getSections());
                }
                adapter.setData(sections);
                if (sections.size() == 0) {
                    showEmptyState();
                }
            }
            
            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // A failed later page steps pageIndex back so the next load asks for it again;
                // every failure shows the no-network state.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetState();
            }

            @Override
            public void onFinish(int requestId) {
                super.onFinish(requestId);
                // Runs after the answer either way, handing back to BaseListFragment through
                // finishLoading.
                finishLoading();
            }
        },1);

    }

    /**
     * Always resets to page 1 and reloads, even when the order has not changed.
     */
    public void update(int orderType) {
        this.orderType = orderType;
        pageIndex = 1;
        loadData();
    }

}
