/*
 * Lists the classes the signed-in teacher teaches, grouped by course. First it fetches the
 * teacher's course list. For each kept course it sends a class-list request whose request code is
 * the course's index. Each answer is stored at that index and the whole list is rebuilt in course
 * order. Tapping a row opens GradeDetailsActivity with the class and its subject id.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.student.GradeDetailsActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ClassListRequest;
import com.gartenix.business.packet.ClassListResponse;
import com.gartenix.business.query.CurriculumListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任课列表: each class the signed-in teacher teaches, with its course; a row opens that class's
 * grading for that course.
 */
@ContentView(R.layout.activity_class_course)
public class ClassListFragment2 extends BaseFragment {

    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;
    @Resource(R.id.recycler_list)
    public XRecyclerView recycler_list;
    /** The required courses; a class list's request code is its course's index here. */
    private List<Curriculum> curriculums = new ArrayList<>();
    /**
     * Maps a course's index in curriculums to the classes returned for it. An index stays absent
     * until its response arrives.
     */
    private SparseArray<List<Class>> courseClasses = new SparseArray<>();
    private TeachingAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TeachingAdapter(getActivity());
        recycler_list.setAdapter(adapter);
        // Paging and pull-to-refresh are both turned off, so the list changes only when class
        // responses arrive.
        recycler_list.setLoadingMoreEnabled(false);
        recycler_list.setPullRefreshEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The adapter position is shifted down by one before lookup: a click at position 1
                // reads item 0.
                Class clazz = adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("class", clazz);
                bundle.putLong("subjectId", clazz.getSubjectId());
                switchToActivity(GradeDetailsActivity.class, bundle);
            }
        });
        loadCurriculums();
    }

    private void loadCurriculums() {
        ListRequestQuery requestQuery = new ListRequestQuery();
        requestQuery.setNamespace("CurriculumList");
        Table table = new Table();
        // The page and limit are set to -1, as the request sends them.
        table.setPage(-1);
        table.setLimit(-1);
        Where where = new Where();
        where.setTeacherId(AppConstants.currentUser.getId());
        table.setWhere(where);
        requestQuery.setTable(table);
        // A cached copy and the network answer both go through handleCurriculums. Each delivery
        // clears the lists and sends the class requests again.
        MApplication.dataManager.send(requestQuery, new ResponseCallback<CurriculumListResponseQuery>(getActivity(), progressDialog) {
            @Override
            public void onSuccess(CurriculumListResponseQuery response, int flag) {
                super.onSuccess(response, flag);
                handleCurriculums(response);
            }

            @Override
            public void onCache(CurriculumListResponseQuery response, int flag) {
                super.onCache(response, flag);
                handleCurriculums(response);
            }
        });
    }

    /** Asks for the classes of each required course, as 我的 → 授课 opens them. */
    private void handleCurriculums(CurriculumListResponseQuery response) {
        // When the status is nonzero, the current lists and screen are left as they are.
        if (response.getStatus() != 0) {
            return;
        }
        curriculums.clear();
        courseClasses.clear();
        if (response.getCurriculums() != null) {
            for (Curriculum curriculum : response.getCurriculums()) {
                // A course is kept if its type is 1 or its isRequired flag is 1. Example: a course
                // with type 2 and isRequired 0 is dropped, and so are its classes.
                if (curriculum.getType() == 1 || curriculum.getIsRequired() == 1) {
                    curriculums.add(curriculum);
                }
            }
        }
        for (int i = 0; i < curriculums.size(); i++) {
            ClassListRequest request = new ClassListRequest();
            request.getQuery().setAction(QueryAction.THREE);
            request.getQuery().getTable().setLimit(1000);
            Where where = new Where();
            where.setSubjectId(curriculums.get(i).getSubjectId());
            request.getQuery().getTable().setWhere(where);
            // The fragment itself is passed as the callback and i is passed as the request code.
            // The answer comes back to onSuccess below with that same index.
            MApplication.apiRequest.send(request, this, i);
        }
        // With no courses there are no answers to wait for, so the empty state is shown right
        // away.
        if (curriculums.isEmpty()) {
            showClasses();
        }
    }

    /** The request code is the index of the course the classes are of. */
    public void onSuccess(ClassListResponse response, int requestCode) {
        // The index check drops an answer whose index no longer fits the course list. This can
        // happen after a later delivery has left fewer courses.
        if (response.getQuery().getStatus() == 0 && requestCode < curriculums.size()) {
            Curriculum curriculum = curriculums.get(requestCode);
            for (Class clazz : response.getQuery().getClasses()) {
                // Each class is stamped with its course's subject id and name. The adapter shows
                // the name, and the row click passes the id on.
                clazz.setSubjectId(curriculum.getSubjectId());
                clazz.setSubjectName(curriculum.getSubjectName());
            }
            courseClasses.put(requestCode, response.getQuery().getClasses());
            showClasses();
        }
    }

    /**
     * Runs after every single answer, so the list grows as answers arrive. Courses are merged in
     * index order, so the order stays stable whichever answer lands first.
     */
    private void showClasses() {
        List<Class> classes = new ArrayList<>();
        for (int i = 0; i < curriculums.size(); i++) {
            if (courseClasses.get(i) != null) {
                classes.addAll(courseClasses.get(i));
            }
        }
        emptyLayout.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
        // The no-data text is always the visible message, and the no-network text is always
        // hidden. Only the empty layout's visibility depends on the list.
        noDataView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        adapter.setData(classes);
    }

    /** A class with the course taught in it. */
    static class TeachingAdapter extends BaseRecyclerAdapter<Class> {

        TeachingAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Class t, int position) {
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvRight = holder.getView(R.id.tv_right);
            tvName.setText(t.getName());
            tvRight.setText(t.getSubjectName());
        }

        @Override
        public int getItemLayout(int itemType) {
            return R.layout.item_class_course_type1;
        }
    }
}
