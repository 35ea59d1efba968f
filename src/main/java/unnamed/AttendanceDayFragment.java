/*
 * Shows attendance for a day, week or month view: a chart built from AttendanceChartList pages,
 * plus a list of subjects or squads below it whose rows open a detail screen. onViewCreated reads
 * the view type and user type through updateLabel and wires the adapter and the scroll view's
 * refresh callback. It then sends the chart request and, depending on user group and type, the
 * subject or squad request. Chart pages accumulate in items, and each refresh fetches and prepends
 * the next page. List responses replace the contents of squadList in place and then may cap the
 * list height. The time filters in loadSquads show that type 1 is day, 2 is week and 3 is month.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.attendance.ClassStudentAttendanceActivity;
import com.gartenix.biqin.ui.attendance.TeacherInstructorDayActivity;
import com.gartenix.biqin.widgets.AttendanceView;
import com.gartenix.biqin.widgets.CustomHorizontalScrollView;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.Squad;
import com.gartenix.business.model.Subject;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.SubjectListResponse;
import com.gartenix.business.query.ItemListResponseQuery;
import com.gartenix.business.query.SquadListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.fragment_attendance_day)
public class AttendanceDayFragment extends BaseFragment {
    @Resource(R.id.recycler_list)
    private RecyclerView recyclerList;
    @Resource(R.id.tv_average_value)
    private TextView averageValueView;
    @Resource(R.id.tv_label)
    private TextView labelView;
    @Resource(R.id.ll_layout_attendance)
    private View layoutContainer;
    @Resource(R.id.horizontalScrollView)
    private CustomHorizontalScrollView scrollView;
    @Resource(R.id.attendance_view)
    private AttendanceView attendanceView;
    private CommonAttendanceAdapter adapter;
    /**
     * Holds Subject or Squad entries, depending on which request filled it last. The same list
     * instance is given to the adapter, so it is refilled in place rather than replaced.
     */
    private List<BaseModel> squadList;
    /**
     * 1 is day, 2 is week, 3 is month; read from the arguments in updateLabel, with 1 as the
     * default.
     */
    private int type;
    /**
     * True after a chart page came back with no items; it stops further refresh paging until a
     * later page returns data.
     */
    private boolean noMoreData;
    /**
     * 1-based chart page, sent as the start-time filter. A refresh raises it, and a failed request
     * lowers it again.
     */
    private int page = 1;
    /**
     * Every chart item received so far, with the newest page first.
     */
    private List<Item> items;
    /**
     * These four pixel sizes are set in onViewCreated and combined in adjustListHeight.
     */
    private int screenHeight;
    private int bottomSpace;
    private int listReservedHeight;
    private int topHeaderHeight;

    /**
     * Stores the view type in the arguments, where updateLabel reads it with a default of 1.
     */
    public static AttendanceDayFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        AttendanceDayFragment fragment = new AttendanceDayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Picks the header text from the view type and the user's group, checking group A, then C,
     * then B. If no group matches, the label keeps its layout text. It also sets the type and
     * userType fields, and it needs AppConstants.currentUser to be set.
     */
    private void updateLabel() {
        type = getArguments().getInt("type", 1);
        userType = AppConstants.currentUser.getType();
        switch (type) {
            case 1:
                if (WeekFormatter.matchesGroupA(userType)) {
                    labelView.setText("全校日视图");
                } else if (WeekFormatter.matchesGroupC(userType)) {
                    labelView.setText("带班日视图");
                } else if (WeekFormatter.matchesGroupB(userType)) {
                    labelView.setText("授课日视图");
                }
                break;
            case 2:
                if (WeekFormatter.matchesGroupA(userType)) {
                    labelView.setText("全校周视图");
                } else if (WeekFormatter.matchesGroupC(userType)) {
                    labelView.setText("带班周视图");
                } else if (WeekFormatter.matchesGroupB(userType)) {
                    labelView.setText("授课周视图");
                }
                break;
            case 3:
                if (WeekFormatter.matchesGroupA(userType)) {
                    labelView.setText("全校月视图");
                } else if (WeekFormatter.matchesGroupC(userType)) {
                    labelView.setText("带班月视图");
                } else if (WeekFormatter.matchesGroupB(userType)) {
                    labelView.setText("授课月视图");
                }
                break;
        }
    }

    /**
     * Cached by updateLabel; it decides the group-C branches for loading data and handling clicks.
     */
    private int userType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerList.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        attendanceView.setEnabled(false);
        squadList = new ArrayList<>();
        // Must run before the adapter listener and the requests below, because they read the type
        // and userType fields it sets.
        updateLabel();
        items = new ArrayList<>();
        adapter = new CommonAttendanceAdapter(getActivity(), squadList);
        recyclerList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View contentView, int position) {
                // Group-C users go through openDayDetail and everyone else through
                // openStudentDetail; both build the same extras.
                if (WeekFormatter.matchesGroupC(userType)) {
                    openDayDetail(position);
                } else {
                    openStudentDetail(position);
                }
            }
        });
        scrollView.setOnRefreshAndLoadMoreListener(new CustomHorizontalScrollView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Only the day view pages, and only until an empty page is seen. Week and month
                // charts load once.
                if (type == 1 && !noMoreData) {
                    page++;
                    loadChart();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Starting at page 1 makes the first chart response clear items instead of prepending to
        // old data.
        page = 1;
        loadChart();
        // Group C always loads squads. Other users load subjects for the day view and squads for
        // the week or month view.
        if (WeekFormatter.matchesGroupC(userType)) {
            loadSquads();
        } else {
            if (type == 1) {
                loadSubjects();
            } else {
                loadSquads();
            }
        }
        screenHeight = DensityUtil.getScreenHeight(getActivity());
        bottomSpace = DensityUtil.getStatusBarHeight(getActivity()) + DensityUtil.getNavigationBarHeight(getActivity());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
        // Two fifths of the screen height plus 62dp. The division is integer: 1920 / 5 * 2 = 768,
        // and if 62dp converts to 186px the total is 954.
        listReservedHeight = DensityUtil.getScreenHeight(getActivity()) / 5 * 2 + DensityUtil.dip2px(getActivity(), 62.0F);
        View dayLayout = getActivity().findViewById(R.id.rl_attendance_day);
        if (dayLayout != null) {
            // Measuring with UNSPECIFIED specs gives the header's natural height. If the activity
            // has no such view, topHeaderHeight stays 0.
            dayLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            topHeaderHeight = dayLayout.getMeasuredHeight();
        }
    }

    /**
     * Passes the row's name and id. The day view opens TeacherInstructorDayActivity. Any other
     * type opens ClassStudentAttendanceActivity with the type and a time: the current week number
     * as text for type 2, or the current "yyyy-MM" otherwise. Both use request code 1.
     */
    private void openStudentDetail(int position) {
        Bundle bundle = new Bundle();
        BaseModel model = adapter.getItem(position);
        bundle.putString("name", model.getName());
        bundle.putLong("id", model.getId());
        if (1 == type) {
            switchToActivityForResult(TeacherInstructorDayActivity.class, bundle, 1);
        } else {
            bundle.putInt("type", type);
            if (2 == type) {
                bundle.putString("time", "" + DateUtils.getCurrentWeek());
            } else {
                bundle.putString("time", DateUtils.format(new Date(), "yyyy-MM"));
            }
            switchToActivityForResult(ClassStudentAttendanceActivity.class, bundle, 1);
        }
    }

    /**
     * Sends the same extras to the same targets as openStudentDetail, reading the row from the
     * adapter twice.
     */
    private void openDayDetail(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("name", adapter.getItem(position).getName());
        bundle.putLong("id", adapter.getItem(position).getId());
        if (1 == type) {
            switchToActivityForResult(TeacherInstructorDayActivity.class, bundle, 1);
        } else {
            bundle.putInt("type", type);
            if (2 == type) {
                bundle.putString("time", "" + DateUtils.getCurrentWeek());
            } else {
                bundle.putString("time", DateUtils.format(new Date(), "yyyy-MM"));
            }
            switchToActivityForResult(ClassStudentAttendanceActivity.class, bundle, 1);
        }
    }

    /**
     * Requests one chart page for the current type and page number, then updates the average label
     * and the chart from the accumulated items.
     */
    private void loadChart() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setNamespace("AttendanceChartList");
        listRequestQuery.setAction(QueryAction.fromType(type));
        Table table = listRequestQuery.getTable();
        Where where = new Where();
        where.setStartTime(String.valueOf(page));
        table.setWhere(where);
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<ItemListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(ItemListResponseQuery jsonData, int id) {
                super.onSuccess(jsonData, id);
                float averageAttendance = jsonData.getAverageAttendance();
                averageValueView.setText(DensityUtil.formatRate(averageAttendance) + "%");
                List<Item> temp = jsonData.getItems();
                // An empty page marks the end of paging; any non-empty page clears the flag again.
                noMoreData = temp.size() == 0;
                if (page == 1) {
                    items.clear();
                }
                // New pages go in front: page 1 [a, b] followed by page 2 [c, d] gives [c, d, a,
                // b].
                items.addAll(0, temp);
                attendanceView.setData(items, averageAttendance, type);
            }

            @Override
            public void onFailure(String message, int id) {
                super.onFailure(message, id);
                // onRefresh raised page before sending, so lowering it here makes the next refresh
                // ask for the same page again. It never goes below 1.
                if (page > 1) {
                    page--;
                }
            }

        }, 1);
    }

    /**
     * Fetches up to 1000 subjects on page 1 in one request, with no time or user filter, for
     * non-group-C users in the day view.
     */
    private void loadSubjects() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setNamespace("TeacherSubjectList");
        listRequestQuery.setAction(QueryAction.fromType(type));
        Table table = listRequestQuery.getTable();
        table.setPage(1);
        table.setLimit(1000);
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<SubjectListResponse>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(SubjectListResponse jsonData, int id) {
                super.onSuccess(jsonData, id);
                List<Subject> temp = jsonData.getQuery().getSubjects();
                // A missing subject list is treated as empty, so the rows are cleared rather than
                // left stale.
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                // Cleared and refilled in place because the adapter holds this same list.
                squadList.clear();
                squadList.addAll(temp);
                adapter.setData(squadList);

                adjustListHeight(squadList.size());
            }
        }, 1);
    }

    /**
     * Fetches up to 1000 squads on page 1, filtered by the current period and by the current
     * user's id.
     */
    private void loadSquads() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setNamespace("SquadAttendanceList");
        listRequestQuery.setAction(QueryAction.fromType(type));
        Table table = listRequestQuery.getTable();
        table.setPage(1);
        table.setLimit(1000);
        Where where = new Where();
        // Today as "yyyy-MM-dd" for day, the current week number for week, the current "yyyy-MM"
        // for month. Any other type sends no time.
        switch (type) {
            case 1:
                where.setTime(DateUtils.format(new Date(), "yyyy-MM-dd"));
                break;
            case 2:
                where.setTime(String.valueOf(DateUtils.getCurrentWeek()));
                break;
            case 3:
                where.setTime(DateUtils.format(new Date(), "yyyy-MM"));
                break;
        }
        if (AppConstants.currentUser != null) {
            // Group-C users filter by instructor id; all others filter by teacher id.
            if (WeekFormatter.matchesGroupC(userType)) {
                where.setInstructorId(AppConstants.currentUser.getId());
            } else {
                where.setTeacherId(AppConstants.currentUser.getId());
            }
        }
        table.setWhere(where);
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<SquadListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(SquadListResponseQuery jsonData, int id) {
                super.onSuccess(jsonData, id);
                List<Squad> temp = jsonData.getSquads();
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                squadList.clear();
                squadList.addAll(temp);
                adapter.setData(squadList);

                adjustListHeight(squadList.size());
            }
        }, 1);
    }

    // Limits the list height so that it fits below the chart once more than four rows are shown
    private void adjustListHeight(int size) {
        if (size > 4) {
            ViewGroup.LayoutParams lp = recyclerList.getLayoutParams();
            // With 1920 screen height, 954 reserved, 216 bottom space and a 300 header: 1920 - 954
            // - 216 - 300 = 450px. Lists of four rows or fewer keep their layout height.
            lp.height = screenHeight - listReservedHeight - bottomSpace - topHeaderHeight;
            recyclerList.setLayoutParams(lp);
        }
    }

    /**
     * Binds a name and an attendance rate per row, whether the entry is a Subject (rate stored as
     * text) or a Squad (rate stored as a number).
     */
    class CommonAttendanceAdapter extends BaseRecyclerAdapter<BaseModel> {

        public CommonAttendanceAdapter(Context context, List<BaseModel> data) {
            super(context, data);
        }

        public CommonAttendanceAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItem(RecyclerViewHolder holder, BaseModel item, int position) {
            TextView tvAverageValue = holder.getView(R.id.tv_item_attendance);
            TextView tvName = holder.getView(R.id.tv_item_name);
            tvName.setText(item.getName());
            float value = 0;
            if (item instanceof Subject) {
                try {
                    // A Subject's rate is text; if it does not parse, value stays 0 and the cell
                    // is left blank.
                    value = Float.parseFloat(((Subject) item).getAttendance());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof Squad) {
                try {
                    value = ((Squad) item).getAttendance();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Rates of zero or below show an empty cell rather than "0%".
            if (value > 0) {
                tvAverageValue.setText(DensityUtil.formatRate(value) + "%");
            } else {
                tvAverageValue.setText("");
            }
        }

        @Override
        public int getItemLayout(int type) {
            return R.layout.item_attendance_common;
        }
    }
}
