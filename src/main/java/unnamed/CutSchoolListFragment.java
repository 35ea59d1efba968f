/*
 * Loads a paged list of attendance items for one curriculum and list type, optionally for a single
 * user, into a pull-to-refresh list. onViewCreated reads the arguments and fetches page 1;
 * onRefresh restarts at page 1, and onLoadMore asks for the next page until the loaded count
 * reaches the server's total. A page-1 answer replaces the list and later pages are appended. A
 * failed later page steps the page back, so the same page is requested again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.AttendanceDataListRequest;
import com.gartenix.business.packet.AttendanceDataListResponse;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_cutschool)
public class CutSchoolListFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerView;
    private int page;
    private AttendanceDetailAdapter adapter;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;

    private Context context;
    private List<Item> items = new ArrayList<>();
    /**
     * Only a value above 0 adds a user filter; onViewCreated replaces this default with the
     * argument.
     */
    private long userId = -1;
    private long curriculumId;
    private int type;
    /**
     * The total reported by the last successful answer; it stays 0 until one arrives.
     */
    private int totalCount;

    public static CutSchoolListFragment newInstance(int type, long curriculumId, long userId) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("curriculumId", curriculumId);
        args.putLong("userId",userId);
        CutSchoolListFragment fragment = new CutSchoolListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        curriculumId = bundle.getLong("curriculumId");
        // getLong returns 0 when the key is absent, which also means no user filter.
        userId = bundle.getLong("userId");
        context = getActivity();

        setupRecycler();
        page = 1;
        requestData();
    }


    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AttendanceDetailAdapter(getActivity(), items);
        // The list type picks the status label every row shows.
        adapter.isItemClickEnabled(type);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
    }

    private void requestData() {
        progressDialogShow();
        AttendanceDataListRequest request = new AttendanceDataListRequest();
        ListRequestQuery query = request.getQuery();
        query.setAction(QueryAction.TWO);
        query.setId(curriculumId);

        Table table = query.getTable();
        table.setPage(page);
        // The filter always carries the list type; a user id is added only when userId is above 0,
        // so 0 or -1 leaves the user out.
        Where where = new Where();
        where.setType(type);
        table.setWhere(where);
        //值作为老师考勤中的一个用户
        if(userId > 0){
            where.setUserId(userId);
        }
        // Sent with request code 1, with this fragment passed as the receiver.
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleResponse(AttendanceDataListResponse response, int requestCode) {
        if (response.getQuery().getStatus() == 0) {
            List<Item> items = response.getQuery().getItems();
            // Page 1 replaces the old rows, for example after a refresh; later pages are appended.
            if (page == 1) {
                this.items.clear();
            }
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            adapter.setData(this.items);
            //显示暂无数据界面
            if (this.items.size() <= 0) {
                // The empty view is set only when nothing at all is loaded; it shows the no-data
                // text and hides the no-network text.
                recyclerView.setEmptyView(emptyLayout);
                noDataText.setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.GONE);
            }
            // Kept for onLoadMore's end-of-list test.
            totalCount = response.getQuery().getTotal();
        }
    }

    public void onSuccess(AttendanceDataListResponse result, int requestCode) {
        if (result.getQuery().getStatus() == 0) {
            handleResponse(result, requestCode);
        } else if (page > 1) {
            page--;
        }
    }

    public void onFailure(int requestCode) {
        if (page > 1) {
            page--;
        }
    }

    /**
     * Runs after success or failure alike, stopping both the refresh and load-more indicators and
     * closing the progress dialog.
     */
    public void onFinish(int requestCode) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        progressDialogDismiss();
    }

    @Override
    public void onRefresh() {
        page = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // With 20 items loaded and a total of 20, no request is made. Before any answer,
        // totalCount is 0, so load-more stops then too. The toast and the stop are posted so they
        // run after this listener call returns.
        if (items != null && items.size() >= totalCount) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getActivity(), "没有更多数据");
                    recyclerView.loadMoreComplete();
                }
            });
            return;
        }
        page++;
        requestData();
    }

}
