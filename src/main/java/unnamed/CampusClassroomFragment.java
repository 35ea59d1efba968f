/*
 * Shows the classrooms of one campus as a list and returns the tapped one to the host activity.
 * onCreate reads the Campus from the arguments that newInstance sets and creates the backing list.
 * onCreateView builds the ListView and its adapter, then sends a classroom request filtered by
 * that campus. The request passes this fragment along with tag 1; onSuccess and onCache both go
 * through handleResponse, which swaps the adapter's data. A row click sets the activity result to
 * the chosen classroom plus the campus and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.Campus;
import com.gartenix.business.model.Classroom;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ClassroomListRequest;
import com.gartenix.business.packet.ClassroomListResponse;

import java.util.ArrayList;
import java.util.List;

public class CampusClassroomFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ClassroomAdapter adapter;
    /**
     * Starts empty in onCreate and is given to the adapter. handleResponse later replaces this
     * reference with the server's list, so the adapter always holds whatever setData last
     * received.
     */
    private List<Classroom> classrooms;
    private Campus campus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds a full-size ListView in code instead of inflating a layout. It relies on onCreate
        // having already read campus and created classrooms, because the adapter and the request
        // both use them.
        listView = new ListView(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lp);
        adapter = new ClassroomAdapter(getActivity(), classrooms, R.layout.item_classroom);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        /*** 加载教室数据 */
        loadClassrooms();

        return listView;
    }

    private void loadMockData() {
        for (int i = 0; i < 20; i++) {
            Classroom c = new Classroom();
            c.setId(campus.getId() + i);
            c.setCampus(campus.getName());
            c.setName("教室" + (campus.getId() + i));
            classrooms.add(c);
        }
        adapter.setData(classrooms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built by newInstance, since campus is read under the same key that
        // method writes. loadClassrooms then uses campus.getId().
        campus = (Campus) getArguments().getSerializable("campus");
        classrooms = new ArrayList<Classroom>();
    }

    class ClassroomAdapter extends CommonAdapter<Classroom> {
        public ClassroomAdapter(Context context, List<Classroom> items, int layoutRes) {
            super(context, items, layoutRes);
        }

        @Override
        public void convert(ViewHolder holder, Classroom item, int position) {
            // The root view of the item layout is itself cast to TextView, so item_classroom has
            // to be a bare TextView.
            TextView text = (TextView) holder.getItemView();
            text.setText(item.getName());
        }
    }

    public static CampusClassroomFragment newInstance(Campus campus) {
        Bundle args = new Bundle();
        args.putSerializable("campus", campus);

        CampusClassroomFragment f = new CampusClassroomFragment();
        f.setArguments(args);
        return f;
    }

    /******** 加载教室数据 */
    private void loadClassrooms() {
        ClassroomListRequest request = new ClassroomListRequest();
        // One request asks for up to 1000 rows of this campus's classrooms. This fragment and tag
        // 1 go with it.
        request.getQuery().setAction(QueryAction.ONE);
        request.getQuery().getTable().setLimit(1000);
        Where where = new Where();
        where.setCampusId(campus.getId());
        request.getQuery().getTable().setWhere(where);
        MApplication.apiRequest.send(request, CampusClassroomFragment.this, 1);
    }

    public void onStart(int tag) {

    }

    public void onSuccess(ClassroomListResponse response, int tag) {
        handleResponse(response);
    }

    /**
     * Cached and fresh replies take the same path, so a cached list can be shown first and then be
     * replaced by the fresh one.
     */
    public void onCache(ClassroomListResponse response, int tag) {

        handleResponse(response);
    }

    public void onFailure(int tag) {

    }

    private void handleResponse(ClassroomListResponse response) {
        // Only status 0 replaces the list. Any other status leaves the classrooms already shown as
        // they were.
        if (response.getQuery().getStatus() == 0) {
            classrooms = response.getQuery().getClassrooms();
            adapter.setData(classrooms);
        }
    }

    public void onFinish(int tag) {

    }

    public void onOptionFast(int tag, int requestTag) {

    }

    public void onLoginOut(int flag) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen classroom and its campus go back to the host activity as RESULT_OK, and the
        // activity closes, so this list acts as a picker.
        Intent i = new Intent();
        i.putExtra("classroom", adapter.getItem(position));
        i.putExtra("campus", campus);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }
}
