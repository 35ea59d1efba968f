/*
 * Lists teachers' attendance for one time value, with the where type fixed at 1, paged and sorted
 * by orderType. onViewCreated reads the type and time, builds the list over the shared teachers
 * list and loads page 1. Network and cached answers both fill that list, and update reloads only
 * when the order changes. When a screen opened from here returns RESULT_OK, the host activity
 * passes that result on and closes.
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
import com.gartenix.business.model.Teacher;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.TeacherListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_list)
public class TeacherTypeOneListFragment extends BaseListFragment {

    private List<Teacher> teachers;
    private TeacherAttendanceAdapter2 adapter;
    private String time;
    /**
     * From the "type" argument: 2 selects action TWO, and any other value selects THREE.
     */
    private int type;
    /**
     * Starts at 2, so calling update(2) before any other change does nothing.
     */
    private int orderType = 2;

    @Override
    protected List getDataList() {
        return teachers;
    }

    public static TeacherTypeOneListFragment newInstance(int type, String time) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("time", time);
        TeacherTypeOneListFragment fragment = new TeacherTypeOneListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        time = getArguments().getString("time");
        type = getArguments().getInt("type");
        teachers = new ArrayList<>();
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        // The adapter is built over the teachers list itself, so the callbacks change that list
        // and then only notify the adapter.
        adapter = new TeacherAttendanceAdapter2(getActivity(), teachers);
        recycler_list.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void loadData() {
        loadTeachers();
    }

    public void update(int orderType) {
        // A changed order restarts at page 1; the same order sends no request.
        if (orderType != this.orderType) {
            this.orderType = orderType;
            this.pageIndex = 1;
            loadData();
        }
    }

    private void loadTeachers() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("TeacherTimeAttendanceList");
        if (type == 2) {
            query.setAction(QueryAction.TWO);
        }else {
            query.setAction(QueryAction.THREE);
        }
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setOrderType(orderType);
        // The where clause holds the time and a fixed type of 1, which separates this list from
        // TeacherTypeTwoListFragment's type 2.
        Where where = new Where();
        where.setTime(time);
        where.setType(1);
        table.setWhere(where);
        // The base class's progressDialog is handed to the callback along with the activity.
        MApplication.dataManager.sendRequest(query, new ResponseCallback<TeacherListResponseQuery>(getActivity(), progressDialog) {

            @Override
            public void onSuccess(TeacherListResponseQuery result, int requestId) {
                super.onSuccess(result, requestId);
                // pageSize receives the server's total; page 1 clears the list before appending,
                // and later pages append.
                pageSize = result.getTotal();
                if (pageIndex == 1) {
                    teachers.clear();
                }
                if (result.getTeachers() != null) {
                    teachers.addAll(result.getTeachers());
                }
                adapter.notifyDataSetChanged();
                if (teachers.size() == 0) {
                    showEmptyState();
                }
            }

            @Override
            public void onCache(TeacherListResponseQuery result, int requestId) {
                super.onCache(result, requestId);
                // The cache fills an empty list only; a later page's network answer appends itself.
                if (!teachers.isEmpty()) {
                    return;
                }
                pageSize = result.getTotal();
                if (pageIndex == 1) {
                    teachers.clear();
                }
                if (result.getTeachers() != null) {
                    teachers.addAll(result.getTeachers());
                }
                adapter.notifyDataSetChanged();
                if (teachers.size() == 0) {
                    showEmptyState();
                }
            }

            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // A failed later page steps pageIndex back so it is asked for again; every failure
                // shows the no-network state.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showNoNetState();
            }

            @Override
            public void onFinish(int requestId) {
                super.onFinish(requestId);
                finishLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result of RESULT_OK is passed to the host activity, which then finishes; other
        // result codes are ignored.
        if (Activity.RESULT_OK == resultCode) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

}
