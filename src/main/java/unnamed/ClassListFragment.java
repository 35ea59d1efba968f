/*
 * Lists classes for approval in a single request of up to 1000 rows, with load-more and
 * pull-to-refresh turned off. Tapping a class opens PendingApprovalActivity with the class's entry
 * status and id, and any return from it reloads the list. loadClasses passes this fragment as the
 * callback, and onSuccess hands the reply to handleClassList, which updates the badge, the empty
 * view and the adapter.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.teacher.ApproveActivity;
import com.gartenix.biqin.ui.teacher.PendingApprovalActivity;
import com.gartenix.business.packet.ClassListRequest;
import com.gartenix.business.packet.ClassListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

@ContentView(R.layout.activity_class_course)
public class ClassListFragment extends BaseFragment {

    private List<com.gartenix.business.model.Class> classes;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;
    @Resource(R.id.recycler_list)
    public XRecyclerView recycler_list;
    /**
     * Request code that loadClasses sends with its request.
     */
    private static final int REQUEST_CLASS_LIST = 1;
    private ClassAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClassAdapter(getActivity());
        recycler_list.setAdapter(adapter);
        recycler_list.setLoadingMoreEnabled(false);
        recycler_list.setPullRefreshEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions from the list are one past the adapter index, so position 1 reads item
                // 0.
                int status  = adapter.getItem(position-1).getTableEntryStatus();
                Bundle bundle = new Bundle();
                bundle.putInt("status",status);
                bundle.putLong("classId", adapter.getItem(position-1).getId());
                switchToActivityForResult(PendingApprovalActivity.class,bundle,1);
            }
        });
        loadClasses();
    }

    private void loadClasses() {
        ClassListRequest request = new ClassListRequest();
        request.getQuery().setAction(QueryAction.TWO);
        // No page is set and load-more is disabled, so rows past the first 1000 are never
        // requested.
        request.getQuery().getTable().setLimit(1000);
        MApplication.apiRequest.send(request,this,REQUEST_CLASS_LIST);
    }

    private void handleClassList(ClassListResponse response) {
        // A non-zero status leaves the badge, the empty view and the rows unchanged.
        if (response.getQuery().getStatus() == 0) {
            classes = response.getQuery().getClasses();
            //只要此页面中还有等待审批的班级,就显示红点
            boolean isShowRight = false;
            for (com.gartenix.business.model.Class clas : classes) {
                // Entry status 3 marks a class as waiting for approval; one match is enough, so
                // the loop stops there.
                if (clas.getTableEntryStatus() == 3) {
                    isShowRight = true;
                    break;
                }
            }
            // Only the approval screen has the badge; the fragment is also shown elsewhere.
            if (getActivity() instanceof ApproveActivity)
                ((ApproveActivity) getActivity()).visibleRightBadge(isShowRight);
            // Emptiness is judged by the server's total, not by the list size; the no-network text
            // is hidden so that only the no-data text shows.
            if (response.getQuery().getTotal()==0){
                emptyLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
            adapter.setData(classes);
        }

    }

    public void onSuccess(ClassListResponse response, int requestCode) {
        handleClassList(response);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every result code, including a cancelled return, so statuses and the badge
        // are read again after each visit.
        loadClasses();
    }
}
