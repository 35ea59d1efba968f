/*
 * Lists classes with their attendance for an instructor, in real-time mode (type 2) or history
 * mode. onCreate reads the mode from "INTENT_BUNDLE", sets the title and header, wires search and
 * item clicks, and loads page one. loadClasses requests ClassAttendanceList pages with the current
 * page, sort order, search key and time type. showClasses puts the results into the shared classes
 * list, which both the adapter and BaseListActivity (through getDataList) read. Search and sort
 * changes reset to page 1 before reloading.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseListActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.ClassListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BaseModel;
import unnamed.BaseRecyclerAdapter;
import unnamed.ClassAttendanceAdapter;
import unnamed.DateUtils;
import unnamed.ResourceUtils;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 实时考勤
 *
 */
@ContentView(R.layout.activity_realtime_list_teacher)
public class RealtimeListInstructorActivity extends BaseListActivity {

    @Resource(R.id.toolbar)
    Toolbar toolbar;

    /**
     * onCreate treats only 2 as real-time, and a missing bundle leaves 0. The item click treats
     * only 1 as history, and loadClasses sends time type 5 only for 1.
     */
    private int listType;


    private ClassAttendanceAdapter classAdapter;

    /**
     * The same list instance is given to the adapter and returned by getDataList, so changes to it
     * are seen by both.
     */
    private List<BaseModel> classes;

    @Resource(R.id.et_search)
    private DeleteEditText etSearch;

    @Override
    protected List getDataList() {
        return classes;
    }


    @Resource(R.id.title_time)
    private TextView tvTitleTime;
    @Resource(R.id.right_sort)
    private ImageView imgRightSort;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (intentBundle != null) {
            listType = intentBundle.getInt("type");
        }

        if (listType == 2) {// 实时考勤
            tvTitleTime.setVisibility(View.GONE);
            setTitle("实时考勤");
        } else {
            setTitle("历史考勤");
            tvTitleTime.setVisibility(View.VISIBLE);
            // The cutoff shown is the day before today, formatted as year, month and day.
            Calendar calendar = Calendar.getInstance();// 获取当前日期
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String CurrentDate = DateUtils.format(calendar, "yyyy年MM月dd日");
            tvTitleTime.setTextColor(ResourceUtils.getColor(R.color.text_black));
            tvTitleTime.setText("截至：" + CurrentDate);
        }

        classes = new ArrayList<>();

        etSearch.setHint("搜索");
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action starts the same search as the search button; returning true
        // consumes the event.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                } else {
                    return false;
                }
            }
        });


        classAdapter = new ClassAttendanceAdapter(this, classes, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(classAdapter);
        classAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Click positions are one past the list index, so position 1 maps to classes[0].
                com.gartenix.business.model.Class clazz = (com.gartenix.business.model.Class) classAdapter.getItem(position - 1);
                if (listType == 1) {// 历史考勤
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class", clazz);
                    bundle.putSerializable("type", listType);
                    switchToActivity(HistoryUserDataQuery2Activity.class, bundle);
                } else {// 实时考勤
                    // The real-time branch checks the index against the list size before opening
                    // the details screen.
                    if (position - 1 < classes.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", clazz.getId());
                        switchToActivity(RealTimeDetailsActivity.class, bundle);
                    }
                }
            }
        });

        loadClasses();
    }

    /**
     * Text that is blank after trimming only shows a toast and sends no request. Otherwise the
     * list restarts at page 1, so the results replace the old ones. loadClasses sends the
     * untrimmed text.
     */
    private void search() {
        if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
            ToastUtils2.show(this, "请输入搜索内容");
        } else {
            pageIndex = 1;
            loadClasses();
        }
    }

    @OnClick(R.id.btn_search)
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:// 搜索
                search();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // The base class's load hook goes straight to loadClasses.
        loadClasses();
    }

    @Override
    protected boolean hasScreenMenu() {
        return false;
    }

    /**
     * The search key is sent only when the box is non-empty. Time type 5 is used when listType is
     * 1, and 1 otherwise.
     */
    private void loadClasses() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ClassAttendanceList");
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setOrderType(sortOrder);
        Where where = new Where();
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            where.setSearchKey(etSearch.getText().toString());
        }

        if (listType == 1) {
            where.setTimeType(5);
        } else {
            where.setTimeType(1);
        }
        table.setWhere(where);
        MApplication.dataManager.send(query, new ResponseCallback<ClassListResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(ClassListResponseQuery responseQuery, int requestId) {
                super.onSuccess(responseQuery, requestId);
                showClasses(responseQuery);
            }

            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // Steps the page back after a failed page load so the next load asks for the same
                // page again; page 1 is never lowered.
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

    /**
     * Stores the total for the base class's paging. Page 1 replaces the list and later pages
     * append to it; for example, 10 rows plus a second page of 10 gives 20. A null page adds
     * nothing.
     */
    private void showClasses(ClassListResponseQuery responseQuery) {
        totalCount = responseQuery.getTotal();
        List<com.gartenix.business.model.Class> list = responseQuery.getClasses();
        if (pageIndex == 1) {
            classes.clear();
        }
        if (list != null) {
            classes.addAll(list);
        }

        classAdapter.setData(classes);
        // The no-data view appears only when the whole list is empty, not when a later page comes
        // back empty.
        if (classes.size() == 0) {
            showNoDataView();
        }
    }


    @OnClick(R.id.right_sort)
    @Override
    public void onClick_Event(View view) {
        // The base handler runs first, then the sort icon is handled here.
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.right_sort:
                toggleSort();
                break;
            default:
                break;
        }
    }

    /**
     * 更新排序类型
     */
    private void toggleSort() {
        // Order flips between SORT_ASC and SORT_DESC, and any other start value becomes SORT_ASC.
        // As in BaseListActivity, the icon is the one named for the opposite of the new order.
        if (sortOrder == SORT_ASC) {
            sortOrder = SORT_DESC;
            imgRightSort.setImageResource(R.drawable.common_btn_ascending);
        } else {
            sortOrder = SORT_ASC;
            imgRightSort.setImageResource(R.drawable.common_btn_descending);
        }
        // Going back to page 1 makes the reordered results replace the list instead of being
        // appended to it.
        pageIndex = 1;
        loadData();
    }

}
