/*
 * Lists faculties for one of two time ranges picked by the type argument, and opens a history or
 * real-time screen when a row is tapped. onViewCreated reads type from the arguments set by
 * newInstance, wires the recycler and adapter, and starts the first loadData. loadData builds a
 * ListRequestQuery2 from type, pageSize, orderType and searchKey, then sends it with an inline
 * ResponseCallback whose live and cached replies both go through handleResponse. handleResponse
 * rebuilds items and the empty views. onLoadFinish closes the spinners, and onNetError shows the
 * no-network state.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.teacher.HistoryDataActivity;
import com.gartenix.biqin.ui.teacher.RealTimeDataListActivity;
import com.gartenix.business.model.Faculty;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.FacultyListResponseQuery;
import com.gartenix.business.query.ListRequestQuery2;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 院系列表
 */
@ContentView(R.layout.fragment_list)
public class FacultyListFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;

    private ClassAttendanceAdapter adapter;
    /**
     * Rows on screen: faculties plus, when more remain, one trailing placeholder whose id is -1.
     * The same list is handed to the adapter.
     */
    private List<BaseModel> items;
    /**
     * total comes from the last status-0 reply, and onLoadMore compares it with items.size(). type
     * comes from the arguments.
     */
    private int total, type;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    /**
     * refresh, sort, search and load-all reset this to 1, and onLoadMore raises it. loadData here
     * does not put it in the query; handleResponse only uses it to decide whether to clear items.
     */
    private int page = 1;
    private int orderType = 2;//排序类型,在1和2之间切换
    /**
     * Load-all sets this to Integer.MIN_VALUE and nothing restores 10, so every later request
     * keeps that limit.
     */
    private int pageSize = 10;

    public int getOrderType() {
        return orderType;
    }

    /**
     * A null or empty value means no Where is attached in loadData.
     */
    private String searchKey;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        page = 1;
        type = getArguments().getInt("type");
        items = new ArrayList<>();
        // The adapter class is shared with the other list fragments; this one passes 2 as its
        // third argument.
        adapter = new ClassAttendanceAdapter(getActivity(), items,2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        // Paging on scroll is disabled, so further rows come through the load-all child click.
        recyclerView.setLoadingMoreEnabled(false);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position is one ahead of the list index, so position 1 reads items[0].
                // Tapping the placeholder row with id -1 does nothing.
                if (position - 1 < items.size() && ((Faculty) adapter.getItem(position - 1)).getId() != -1L) {
                    Faculty entity = (Faculty) adapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    // type 1 opens history data with the faculty id, its name as title, and
                    // timeType 5. Any other type opens the real-time list with only the id and
                    // title.
                    if(type==1) {
                        bundle.putLong("facultyId", entity.getId());
                        bundle.putString("title", entity.getName());
                        bundle.putInt("timeType", 5);
                        switchToActivity(HistoryDataActivity.class, bundle);
                    }else{
                        bundle.putLong("facultyId", entity.getId());
                        bundle.putString("title", entity.getName());
                        switchToActivity(RealTimeDataListActivity.class, bundle);
                    }
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position) {
                switch (view.getId()){
                    case R.id.tv_list_load_all:
                        page = 1;
                        // Page 1 with an unlimited limit makes the reply replace the list instead
                        // of being appended to it.
                        pageSize = Integer.MIN_VALUE;
                        loadData();
                        break;
                }
            }
        }, R.id.tv_list_load_all);
        loadData();
    }

    /**
     * onViewCreated calls getArguments().getInt("type"), so the fragment must be created through
     * here or getArguments() is null.
     */
    public static FacultyListFragment newInstance(int type){
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        FacultyListFragment fragment = new FacultyListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 搜索
     */
    public void search(String key){
        // The key is kept, so refreshes and sort changes go on filtering by it until search is
        // called again.
        this.searchKey = key;
        page = 1;
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    /**
     * 改变排序状态
     */
    public void changeSort() {
        // The order alternates 2, 1, 2 starting from the default. Any value other than 1 becomes
        // 1.
        if (orderType == 1) {
            orderType = 2;
        } else {
            orderType = 1;
        }
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        //已经加载全部数据
        if (items != null && items.size() >= total) {
            // Queued on the current thread's Handler, so the toast and loadMoreComplete() run
            // after this callback has returned rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getActivity(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            page++;
            loadData();
        }
    }

    private void loadData(){
        ListRequestQuery2 query = new ListRequestQuery2();
        query.setAction(QueryAction.TWO);
        // This list sends a bare query with namespace FacultyList through dataManager; timeType
        // goes on the query itself, not on a Where.
        query.setNamespace("FacultyList");
        //查询所有院系
        if(type == 1){
            // type 1 sends time type 5 and every other type sends 1, the same split the other list
            // fragments place in a Where.
            query.setTimeType(5);
        }else{
            //查询在读院系
            query.setTimeType(1);
        }
        Table table = query.getTable();
        table.setLimit(pageSize);
        table.setOrderType(orderType);
        // A Where is attached only for a non-empty key; otherwise the table carries no Where at
        // all.
        if(!TextUtils.isEmpty(searchKey)){
            Where where = new Where();
            where.setSearchKey(searchKey);
            table.setWhere(where);
        }

        // progressDialog is passed into the callback rather than shown or dismissed by this
        // fragment. The trailing 1 is the request id that each callback method receives.
        MApplication.dataManager.send(query, new ResponseCallback<FacultyListResponseQuery>(getActivity(), progressDialog,true) {
            @Override
            public void onSuccess(FacultyListResponseQuery t, int id) {
                super.onSuccess(t, id);
                handleResponse(t);
            }

            // Cached replies follow the same path as live ones. On page 1 each reply clears items
            // first, so the last reply to arrive is what stays on screen.
            @Override
            public void onCache(FacultyListResponseQuery t, int id) {
                super.onCache(t, id);
                handleResponse(t);
            }

            @Override
            public void onFailure(String msg, int id) {
                super.onFailure(msg, id);
                onNetError();
            }

            @Override
            public void onFinish(int id) {
                super.onFinish(id);
                onLoadFinish();
            }
        },1);
    }

    private void handleResponse(FacultyListResponseQuery response) {
        // Only status 0 updates anything. A failing status leaves the list, total and the views
        // unchanged.
        if (response.getStatus() == 0) {
            total = response.getTotal();
            List<Faculty> entities = response.getFacultys();
            if (page == 1) {
                items.clear();
            }
            // A null faculty list adds nothing, so a page-1 reply without one leaves items empty,
            // and the no-data view appears below.
            if(entities != null){
                items.addAll(entities);
            }
            // With total 30 and 10 faculties loaded, 10 != 30 and 10 >= 10, so the -1 placeholder
            // is appended, giving 11 entries. Once all 30 are loaded, or fewer than 10 are
            // present, no placeholder is added.
            if (items.size() != total && items.size() >= 10) {
                Faculty entity = new Faculty();
                entity.setId(-1L);
                items.add(entity);
            }
            adapter.setData(items);
            //显示数据为空布局
            if(items.size() == 0){
                // No-data and no-network share the empty layout. Switching to no-data hides any
                // no-network text left by onNetError.
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
        }

    }


    public void onLoadFinish() {
      // Called from the callback's onFinish. Both spinners are closed because refresh and load
      // more go through the same loadData.
      recyclerView.refreshComplete();
      recyclerView.loadMoreComplete();
    }

    public void onNetError() {
        // The no-network view is shown only when the list is empty. Existing rows stay visible
        // after a failed reload.
        if(items == null || items.size() == 0){
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the empty or no-network layout retries from page 1.
     */
    @OnClick(R.id.ll_empty)
    public void onClickEmptyView(View view){
        onRefresh();
    }
}
