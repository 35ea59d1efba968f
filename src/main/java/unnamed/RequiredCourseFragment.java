/*
 * Shows one Curriculum: subject name, classroom, start time, slot number and a grid of ClassIndex
 * items, or else an empty state with a no-data or no-network message. update refreshes the grid
 * and then the text fields; it needs onViewCreated to have run, because the adapter and type are
 * set there. The type argument chooses which no-data text is shown.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Curriculum;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_requiredcourse)
public class RequiredCourseFragment extends BaseFragment {

    private Curriculum curriculum;
    /**
     * Returns -1 when there is no curriculum or no attendance officer.
     */
    public long getAttendanceOfficeId(){
        if(curriculum!=null && curriculum.getAttendanceOfficer() != null){
            return curriculum.getAttendanceOfficer().getId();
        }
        return -1;
    }

    @Resource(R.id.ll_linearlayout)
    private LinearLayout contentLayout;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataText;
    @Resource(R.id.tv_no_net)
    private TextView noNetText;
    @Resource(R.id.tv_course_name)
    private TextView courseNameView;
    @Resource(R.id.tv_course_address)
    private TextView addressView;
    @Resource(R.id.tv_pitch_num)
    private TextView pitchNumView;
    @Resource(R.id.gv_grid_view)
    private GridView gridView;
    @Resource(R.id.tv_hint)
    private TextView hintView;

    private Context context;
    private ClassIndexAdapter adapter;
    private int type;//type=1 必修课  type=2选修课

    /**
     * The adapter is given this same list, and onRefresh clears and refills it in place.
     */
    private List<ClassIndex> classIndexList = new ArrayList<>();

    public static RequiredCourseFragment newInstance(int type) {
        RequiredCourseFragment requiredCourseFragment = new RequiredCourseFragment();
        // Supply type input as an argument.
        Bundle args = new Bundle();
        args.putInt("type", type);
        requiredCourseFragment.setArguments(args);
        return requiredCourseFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // type is read here, so noData called before the view exists sees the default 0 and shows
        // the non-1 text.
        type = getArguments().getInt("type");
        context = getActivity();
        setupGrid();
    }

    public void update(Curriculum curriculum){
        this.curriculum = curriculum;
        if(curriculum!=null){
            List<ClassIndex> classIndexes = curriculum.getClassIndexs();
            // The grid changes only for a non-null curriculum; for null, noData hides the content
            // layout instead.
            onRefresh(classIndexes);
        }
        initData(curriculum);
    }

    private void setupGrid() {
        adapter = new ClassIndexAdapter(context, classIndexList, R.layout.item_grid_view);
        gridView.setAdapter(adapter);
    }

    public void initData(Curriculum curriculum) {
        if (curriculum != null) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            courseNameView.setText(curriculum.getSubjectName());
            addressView.setText(curriculum.getClassroom());
            String startTime = curriculum.getStartTime();
            // For a "yyyy-MM-dd HH:mm:ss" value this keeps characters 11 to 15, "HH:mm"; strings
            // of 16 characters or fewer are shown whole.
            if (startTime != null && startTime.length() > 16) {
                startTime = startTime.substring(11, 16);
            }
            hintView.setText("正常签到时间：" + startTime);
            // Uses the curriculum's own slot if it is positive, otherwise the index of the
            // ClassIndex whose id equals the curriculum id (the last match wins), and falls back
            // to 1. Slot 0 with a match of index 4 shows 4; with no match it shows 1.
            int num = curriculum.getClassIndex();
            if (curriculum.getClassIndex() <= 0) {
                List<ClassIndex> indexList = curriculum.getClassIndexs();
                if (indexList != null) {
                    for (ClassIndex classIndex : indexList) {
                        num = curriculum.getId() == classIndex.getId() ? classIndex.getIndex() : num;
                    }

                }
            }
            num = num > 0 ? num : 1;
            pitchNumView.setText("第" + num + "节");
        } else {
            noData();
        }
    }

    public void onRefresh( List<ClassIndex> classIndexs) {
        classIndexList.clear();
        // A null or empty list just leaves the grid empty.
        if (classIndexs != null && classIndexs.size() > 0) {
            classIndexList.addAll(classIndexs);
        }
        adapter.setData(classIndexList);
    }

    /**
     * Shows the no-network text in place of the content and the no-data text.
     */
    public void noNet(){
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        noNetText.setVisibility(View.VISIBLE);
    }

    public void noData() {
        // Type 1 gets one message and any other value gets the other.
        if (type == 1) {
            noDataText.setText("该时间段内没有必修课!");
        } else {
            noDataText.setText("该时间段内没有选修课!");
        }
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
        noNetText.setVisibility(View.GONE);
    }
}
