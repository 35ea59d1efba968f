/*
 * Base for list screens that page data into an XRecyclerView. On view creation it resets to page 1
 * and registers itself as the list's refresh and load-more listener. Pull-to-refresh restarts at
 * page 1, and load-more advances the page before calling the subclass's loadData. Subclasses
 * supply loadData, getDataList and pageSize, and can swap in the shared empty view with a no-data
 * or no-network message. Tapping the empty view runs a refresh.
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
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

public abstract class BaseListFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    @Resource(R.id.recycler_list)
    public XRecyclerView recycler_list;
    /**
     * 1-based page counter: refresh sets it to 1 and each accepted load-more adds 1.
     */
    protected int pageIndex = 1;
    /**
     * Stays 0 unless a subclass sets it; onLoadMore compares the current list size against it.
     */
    protected int pageSize;
    @Resource(R.id.ll_empty)
    public LinearLayout ll_empty;
    @Resource(R.id.tv_no_data)
    public TextView tv_no_data;
    @Resource(R.id.tv_no_net)
    public TextView tv_no_net;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageIndex = 1;
        initRecyclerView(view);

    }

    protected void initRecyclerView(View view) {
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.setLoadingListener(this);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();

    }

    @Override
    public void onLoadMore() {
        // With pageSize 20, a list of 20 or more items ends load-more with a no-more-data toast. A
        // list of 5 moves pageIndex from 1 to 2 and loads. With pageSize still 0, any non-null
        // list stops here, while a null list always loads.
        if (getDataList() != null && getDataList().size() >= pageSize) {
            // The toast and loadMoreComplete are posted to the current thread's looper, so they
            // run after this listener call has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(MApplication.getInstance().getApplicationContext(), "没有更多数据");
                    recycler_list.loadMoreComplete();
                }
            });
            return;
        }

        pageIndex++;
        loadData();

    }

    @OnClick(R.id.ll_empty)
    public void onClickEmptyView(View view){
        onRefresh();
    }

    protected abstract void loadData();

    protected abstract List getDataList();

    protected void showEmptyState(){
        // getDataList must not return null here. The empty view is installed only when the list is
        // empty and the empty layout was bound.
        if(getDataList().size() == 0 && ll_empty!=null){
            if(tv_no_data != null){
                tv_no_data.setVisibility(View.VISIBLE);
            }
            if(tv_no_net != null){
                tv_no_net.setVisibility(View.GONE);
            }
            recycler_list.setEmptyView(ll_empty);
        }
    }
    protected void showNoNetState(){
        if(getDataList().size() == 0 && ll_empty != null){
            if(tv_no_data != null){
                tv_no_data.setVisibility(View.GONE);
            }
            if(tv_no_net!= null){
                tv_no_net.setVisibility(View.VISIBLE);
            }
            recycler_list.setEmptyView(ll_empty);
        }
    }
    /**
     * Ends both indicators at once, so the same call serves loads started by refresh and by
     * load-more.
     */
    protected void finishLoading(){
        recycler_list.refreshComplete();
        recycler_list.loadMoreComplete();
    }
}
