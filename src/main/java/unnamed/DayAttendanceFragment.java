/*
 * Shows an attendance chart with an average rate and a fixed list of title rows for a day, week or
 * month view, chosen by the "type" argument (1, 2 or 3). onViewCreated reads the argument, sets
 * the label from the current user's type, wires the title list and the scroll view's refresh
 * listener, and then loads page 1. loadData sends an AttendanceChartList query for the current
 * page. Each success adds the returned items to the front of the shared items list and passes the
 * whole list to the chart. A refresh gesture requests the next page until an empty page sets
 * noMore. Tapping a title opens a detail screen chosen by view type and row position.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.attendance.LeaderDayClassIndexActivity;
import com.gartenix.biqin.ui.attendance.LeaderDayFacultyActivity;
import com.gartenix.biqin.ui.attendance.LeaderDayInstructorIndexListActivity;
import com.gartenix.biqin.ui.attendance.LeaderDayTeacherIndexListActivity;
import com.gartenix.biqin.ui.attendance.LeaderMouthActivity;
import com.gartenix.biqin.ui.attendance.LeaderWeekActivity;
import com.gartenix.biqin.widgets.AttendanceView;
import com.gartenix.biqin.widgets.CustomHorizontalScrollView;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ItemListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.fragment_attendance_day)
public class DayAttendanceFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener{
    @Resource(R.id.recycler_list)
    private RecyclerView recyclerView;
    @Resource(R.id.tv_average_value)
    private TextView averageValueView;
    @Resource(R.id.tv_label)
    private TextView labelView;
    @Resource(R.id.horizontalScrollView)
    private CustomHorizontalScrollView horizontalScrollView;
    @Resource(R.id.attendance_view)
    private AttendanceView attendanceView;

    /**
     * Adapter over the fixed title strings; this fragment is its click listener.
     */
    private DayTitleAdapter adapter;
    //1日视图 2周视图 3月视图
    private int type;
    @Resource(R.array.realtime_title2)
    private String[] titles;

   /**
    * Chart data across all loaded pages, with later-loaded pages first. It is created in
    * onViewCreated before the first loadData, which appends to it.
    */
   private List<Item> items;
    /**
     * Set by each successful load. It is true when the last page came back empty, and while true
     * the refresh listener requests no further pages.
     */
    public boolean noMore;
    /**
     * Page number of the latest request. It starts at 1, goes up on each refresh and goes back
     * down if a request for page 2 or above fails.
     */
    private int page=1;

    /**
     * Stores the view type in the arguments, where onViewCreated reads it. A fragment created
     * without it falls back to type 1.
     */
    public static DayAttendanceFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        DayAttendanceFragment fragment = new DayAttendanceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        attendanceView.setEnabled(false);
        items = new ArrayList<Item>();
        // Must come before updateTitle and loadData, because both branch on type.
        type = getArguments().getInt("type",1);
        updateTitle();

        horizontalScrollView.setOnRefreshAndLoadMoreListener(new CustomHorizontalScrollView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Only the day view pages. For example, with page 1 loaded and noMore false, a
                // refresh sets page to 2 and requests it.
                if(type==1&& !noMore){
                    page++;
                    loadData();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new DayTitleAdapter(getActivity(), Arrays.asList(titles));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        page=1;
        loadData();
    }

    /**
     * Picks the label from the view type and then from the user's type, testing the three user
     * checks in order. A user type that matches none of them, or a view type outside 1 to 3,
     * leaves the label unchanged.
     */
    private void updateTitle() {
        int userType = AppConstants.currentUser.getType();
        switch (type) {
            case 1:
                if(UserTypeUtil.isSchoolLeader(userType)){
                    labelView.setText("全校日视图");
                }else if(UserTypeUtil.isClassLeader(userType)){
                    labelView.setText("带班日视图");
                }else if(UserTypeUtil.isTeacher(userType)){
                    labelView.setText("授课日视图");
                }
                break;
            case 2:
                if(UserTypeUtil.isSchoolLeader(userType)){
                    labelView.setText("全校周视图");
                }else if(UserTypeUtil.isClassLeader(userType)){
                    labelView.setText("带班周视图");
                }else if(UserTypeUtil.isTeacher(userType)){
                    labelView.setText("授课周视图");
                }
                break;
            case 3:
                if(UserTypeUtil.isSchoolLeader(userType)){
                    labelView.setText("全校月视图");
                }else if(UserTypeUtil.isClassLeader(userType)){
                    labelView.setText("带班月视图");
                }else if(UserTypeUtil.isTeacher(userType)){
                    labelView.setText("授课月视图");
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (type) {
            case 1:
                openDayDetail(position);
                break;
            case 2:
                openWeekDetail(position);
                break;
            case 3:
                openMonthDetail(position);
                break;
        }
    }

    /**
     * Each of the first four rows opens its own day detail activity, with an empty bundle and
     * request code 1. Taps on other positions do nothing.
     */
    private void openDayDetail(int position) {
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                switchToActivityForResult(LeaderDayFacultyActivity.class, bundle,1);
                break;
            case 1:
                switchToActivityForResult(LeaderDayClassIndexActivity.class, bundle,1);
                break;
            case 2:
                switchToActivityForResult(LeaderDayInstructorIndexListActivity.class,bundle,1);
                break;
            case 3:
                switchToActivityForResult(LeaderDayTeacherIndexListActivity.class,bundle,1);
                break;
        }
    }

    /**
     * All four rows open the same week activity and differ only in the row position passed as
     * "type". Positions beyond 3 are ignored.
     */
    private void openWeekDetail(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                switchToActivityForResult(LeaderWeekActivity.class, bundle,1);
                break;
        }
    }

    /**
     * Same pattern as the week case: rows 0 to 3 open the month activity, with the row position as
     * "type".
     */
    private void openMonthDetail(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                switchToActivityForResult(LeaderMouthActivity.class, bundle,1);
                break;
        }
    }


    /**
     * Builds one page request. The action is derived from the view type, so the chart data follows
     * the day, week or month setting.
     */
    private void loadData() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("AttendanceChartList");
        query.setAction(QueryAction.fromType(type));
        Table table = query.getTable();
        // The page number goes into the where clause as its start time, written as a decimal
        // string; for example, page 2 is sent as "2".
        Where where = new Where();
        where.setStartTime(String.valueOf(page));
        table.setWhere(where);
        MApplication.dataManager.send(query, new ResponseCallback<ItemListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(ItemListResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                float average = response.getAverageAttendance();//平均出勤率
                averageValueView.setText(DensityUtil.formatDecimal(average) + "%");
                List<Item> needNewItems = response.getItems();
                // An empty page marks the end of the data, and any non-empty page clears the flag
                // again.
                if(needNewItems.size()==0){
                    noMore =true;
                }else {
                    noMore =false;
                }
                // Page 1 starts over, so reloading page 1 drops every page loaded before it.
                if(page==1){
                    items.clear();
                }
                // Inserting at index 0 puts the newly fetched page ahead of the items already
                // held. For example, page 2's items end up before page 1's.
                items.addAll(0,needNewItems);
                // The chart always receives the full accumulated list together with the latest
                // average, not just the new page.
                attendanceView.setData(items,average,type);
            }

            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // Undoes the increment made by the refresh listener so the next refresh asks for
                // the same page again. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
            }

        }, 1);
    }


    /**
     * Binds each title string to the name text of the common attendance row layout.
     */
    class DayTitleAdapter extends BaseRecyclerAdapter<String> {

        public DayTitleAdapter(Context context, List<String> items) {
            super(context, items);
        }

        public DayTitleAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, String item, int position) {
            TextView tvItemRead = holder.getView(R.id.tv_item_name);
            tvItemRead.setText(item);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_attendance_common;
        }
    }
}
