/*
 * Lists teachers for one of two time ranges chosen by the type argument, and opens either their
 * real-time data or their course list when a row is tapped. newInstance stores type, and
 * onViewCreated reads it, wires the recycler and adapter, and fires the first loadData. Refresh,
 * sort toggling and the load-all row reset page and call loadData, which sends a teacher list
 * request with action ONE built from page, pageSize and orderType. onSuccess passes the reply to
 * handleResponse, which rebuilds items with an optional -1 placeholder and toggles the empty
 * views; onFinish and onFailure end the spinners or show the no-network state.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.teacher.RealTimeDataListActivity;
import com.gartenix.biqin.ui.teacher.TeacherQueryCurriculumListActivity;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.TeacherAttendanceListRequest;
import com.gartenix.business.packet.TeacherAttendanceListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 专业老师列表
 */
@ContentView(R.layout.fragment_list)
public class TeacherListFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerView;

    private ClassAttendanceAdapter adapter;
    /**
     * Teachers on screen plus, when more remain, one placeholder with id -1. The list is created
     * in onViewCreated and shared with the adapter.
     */
    private List<BaseModel> items;
    /**
     * total comes from the last status-0 reply and is checked by onLoadMore. type selects the time
     * type and the tap target.
     */
    private int total, type;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;
    /**
     * handleResponse clears items only when this is 1; onLoadMore raises it by one per call.
     */
    private int page = 1;
    private int orderType = 2;//排序类型,在1和2之间切换
    /**
     * Load-all changes this to Integer.MIN_VALUE and nothing sets it back, so every later request
     * sends that limit.
     */
    private int pageSize = 10;

    public int getOrderType() {
        return orderType;
    }

    /**
     * onViewCreated reads type from these arguments, so a fragment created without this method has
     * null arguments.
     */
    public static TeacherListFragment newInstance(int type){
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        TeacherListFragment fragment = new TeacherListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        page = 1;
        type = getArguments().getInt("type");
        items = new ArrayList<>();
        // The same adapter class as the other list fragments, given 4 as its third argument.
        adapter = new ClassAttendanceAdapter(getActivity(), items, 4);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        // Paging on scroll is off, so the rows beyond the first page come through the load-all
        // child click.
        recyclerView.setLoadingMoreEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position runs one ahead of the index, so position 1 reads items[0]. Only ids
                // above 0 open a screen, which skips the -1 placeholder and any id of 0.
                if (position - 1 < items.size()) {
                    Bundle bundle = new Bundle();
                    User user =  (User)adapter.getItem(position - 1);
                    if(user.getId() > 0){
                        // type 2 opens real-time data with the id under teacherId. Every other
                        // type opens the course list with the id, the serialized user and the
                        // FROM_QUERY origin.
                        if (type == 2) {
                            //查询老师实时数据
                            bundle.putLong("teacherId",user.getId());
                            switchToActivity(RealTimeDataListActivity.class, bundle);
                        } else {
                            bundle.putLong("id",user.getId());
                            bundle.putSerializable("user",user);
                            bundle.putSerializable("from", TeacherQueryCurriculumListActivity.FROM_QUERY);
                            switchToActivity(TeacherQueryCurriculumListActivity.class, bundle);
                        }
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
                        // Page 1 together with the unlimited limit makes the reply replace the
                        // list rather than extend it.
                        pageSize = Integer.MIN_VALUE;
                        loadData();
                        break;
                }
            }
        }, R.id.tv_list_load_all);
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        //已经加载全部数据
        if (items != null && items.size() >= total) {
            // Posted so the toast and loadMoreComplete() run after onLoadMore has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getActivity(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
        } else {
            // The placeholder counts in items.size(): with 10 rows plus the placeholder and a
            // total of 25, 11 < 25, so the next page is loaded.
            page++;
            loadData();
        }
    }

    /**
     * 改变排序状态
     */
    public void changeSort() {
        // The order alternates 2, 1, 2 from the default. Any value other than 1 becomes 1.
        if (orderType == 1) {
            orderType = 2;
        } else {
            orderType = 1;
        }
        page = 1;
        loadData();
    }

    private void loadData() {
        TeacherAttendanceListRequest request = new TeacherAttendanceListRequest();
        // Action ONE here, whereas TeacherAttendanceListFragment sends the same request type with
        // action TWO.
        request.getQuery().setAction(QueryAction.ONE);
        Table table = request.getQuery().getTable();
        table.setPage(page);
        table.setLimit(pageSize);
        table.setOrderType(orderType);
        // type 1 asks for time type 5 and any other type asks for 1. No search key is set.
        Where where=new Where();
        //查询所有老师
        if(type == 1){
            where.setTimeType(5);
        }else{
            //查询在读老师
            where.setTimeType(1);
        }
        table.setWhere(where);
        // The fragment is passed in with request id 1, which the onSuccess, onFinish and onFailure
        // methods below receive.
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleResponse(TeacherAttendanceListResponse response) {
        // Only status 0 updates the list, total and views.
        if (response.getQuery().getStatus() == 0) {
            total = response.getQuery().getTotal();
            List<User> entities = response.getQuery().getUsers();
            if (page == 1) {
                items.clear();
            }
            items.addAll(entities);
            // With total 40 and 10 users, 10 != 40 and 10 >= 10, so the -1 placeholder is added.
            // When size equals total, or when fewer than 10 rows are present, no placeholder is
            // added.
            if (items.size() != total && items.size() >= 10) {
                User entity = new User();
                entity.setId(-1L);
                items.add(entity);
            }
            adapter.setData(items);

            //显示数据为空布局
            if(items.size() == 0){
                // The no-data text replaces any no-network text inside the same empty layout.
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
        }

    }

    public void onSuccess(TeacherAttendanceListResponse response, int id) {
        handleResponse(response);
    }

    public void onFinish(int id) {
        // Both spinners are closed, since refresh and load more share loadData. No progress dialog
        // is shown or dismissed here.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

    }

    public void onFailure(int id) {
        // The no-network state is shown only when nothing is listed. If earlier rows are shown,
        // they are left in place.
        if(items == null || items.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the empty layout reloads from page 1.
     */
    @OnClick(R.id.ll_empty)
    public void onClickEmptyView(View view){
        onRefresh();
    }
}
