/*
 * Lists classes with their attendance rate for the view type and time given in the "type" and
 * "dayTime" arguments. The data comes from a SquadAttendanceList query whose action follows the
 * view type. Each network or cached response replaces the whole squads list, which the adapter
 * displays, and update reloads the list with a new sort order. Tapping a class opens its student
 * attendance screen with the class id and name, the time and the view type. A RESULT_OK from that
 * screen finishes the host activity with the same result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.attendance.ClassStudentAttendanceActivity;
import com.gartenix.business.model.Squad;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SquadListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_list)
public class SquadAttendanceFragment extends BaseListFragment {

    /**
     * Backing list shared with the adapter and handed to the base class through getDataList. It is
     * created in onViewCreated before the first load.
     */
    protected List<Squad> squads;
    private SquadAdapter adapter;
    private String dayTime;
    /**
     * Also forwarded to the student screen, so the detail view uses the same period as this list.
     */
    private int type;//1日视图 2周  3月
    /**
     * Sort order sent with every request. It stays 2 until update changes it.
     */
    private int orderType=2;

    @Override
    protected List getDataList() {
        return squads;
    }

    /**
     * Both values travel through the arguments to onViewCreated. If type is missing, it reads as 0
     * there.
     */
    public static SquadAttendanceFragment newInstance(int type, String dayTime) {
        Bundle bundle = new Bundle();
        bundle.putString("dayTime", dayTime);
        bundle.putInt("type", type);
        SquadAttendanceFragment fragment = new SquadAttendanceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayTime = getArguments().getString("dayTime");
        type = getArguments().getInt("type");
        squads = new ArrayList<>();
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_list.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.shape_item_divider));
        adapter = new SquadAdapter(getActivity(), squads);
        recycler_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // Row positions are one past list indices, so position 1 is the first class.
                bundle.putLong("id", adapter.getItem(position-1).getId());
                bundle.putString("time", dayTime);
                bundle.putString("name", adapter.getItem(position-1).getName());
                bundle.putInt("type", type);
                switchToActivityForResult(ClassStudentAttendanceActivity.class, bundle,1);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        loadSquads();
    }

    private void loadSquads() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("SquadAttendanceList");
        // The action comes from the view type, so the same list serves every period.
        query.setAction(QueryAction.fromType(type));
        Table table = query.getTable();
        table.setPage(pageIndex);
        table.setOrderType(orderType);
        Where where = new Where();
        where.setTime(dayTime);
        table.setWhere(where);
        MApplication.dataManager.send(query, new ResponseCallback<SquadListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(SquadListResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                // Stores the response total in pageSize for the base class.
                pageSize = response.getTotal();
                List<Squad> newSquads = response.getSquads();
                if (newSquads == null) {
                    newSquads = new ArrayList<>();
                }
                // Replaces the list rather than appending to it, whatever pageIndex is, so the
                // list always holds only the latest response. A null list from the server leaves
                // it empty.
                squads.clear();
                squads.addAll(newSquads);
                adapter.setData(squads);
                if(squads.size()==0){
                    showEmptyState();
                }
            }
            @Override
            public void onCache(SquadListResponseQuery response, int requestId) {
                // A cached response fills the list the same way a network one does. If both
                // arrive, whichever is handled last stays on screen.
                super.onCache(response, requestId);
                pageSize = response.getTotal();
                List<Squad> newSquads = response.getSquads();
                if (newSquads == null) {
                    newSquads = new ArrayList<>();
                }
                squads.clear();
                squads.addAll(newSquads);
                adapter.setData(squads);
                if(squads.size()==0){
                    showEmptyState();
                }
            }


            @Override
            public void onFailure(String message, int requestId) {
                // pageIndex is left unchanged on failure, and only the no-network state is shown.
                super.onFailure(message, requestId);
                showNoNetState();
            }
            @Override
            public void onFinish(int requestId) {
                super.onFinish(requestId);
                finishLoading();
            }
        }, 1);

    }

    /**
     * The view type is left untouched. The list is reloaded from page 1 only when the order
     * changes.
     */
    public void update(int orderType){
        if(orderType!=this.orderType) {
            this.orderType = orderType;
            pageIndex = 1;
            loadData();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK==resultCode){
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    /**
     * Binds each class name and its formatted attendance percentage into the common attendance
     * row.
     */
    class SquadAdapter extends BaseRecyclerAdapter<Squad> {

        public SquadAdapter(Context context, List<Squad> items) {
            super(context, items);
        }

        public SquadAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Squad item, int position) {
            TextView name = holder.getView(R.id.tv_item_name);
            TextView tvItemAttendance = holder.getView(R.id.tv_item_attendance);
            View arrowView = holder.getView(R.id.iv_item_arrow_right);
            name.setText(item.getName());
            tvItemAttendance.setText(DensityUtil.formatDecimal(item.getAttendance()) + "%");
            // Items look clickable only when a click listener is set
            if(itemClickListener!=null) {
                arrowView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.item_select);
            }else {
                arrowView.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_attendance_common;
        }
    }

}
