/*
 * Shows a Curriculum passed in as a Serializable argument, in the same layout as the
 * required-course screen: subject, classroom, sign-in deadline and slot. The curriculum is bound
 * once in onViewCreated, before the grid adapter is created. onRefresh adds ClassIndex items to
 * the grid, where the inner ClassStatusAdapter labels each slot with its attendance status. With
 * no curriculum, or after noNet, the content is replaced by an empty-state message.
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
public class SignInFragment extends BaseFragment {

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
    private ClassStatusAdapter adapter;

    private List<ClassIndex> classIndexList = new ArrayList<>();

    public static SignInFragment newInstance(Curriculum curriculum) {
        SignInFragment fragment = new SignInFragment();
        // Supply the curriculum as an argument.
        Bundle args = new Bundle();
        // The curriculum goes into the arguments as a Serializable and is read back unchanged in
        // onViewCreated.
        args.putSerializable("Curriculum", curriculum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        Curriculum curriculum = (Curriculum) getArguments().getSerializable("Curriculum");
        bindCurriculum(curriculum);
        // The adapter exists only after this runs, so onRefresh must not be called before
        // onViewCreated.
        setupGrid();
    }

    private void bindCurriculum(Curriculum curriculum) {
        if (curriculum != null) {
            courseNameView.setText(curriculum.getSubjectName());
            addressView.setText(curriculum.getClassroom());
            String startTime = curriculum.getStartTime();
            if (startTime != null && startTime.length() > 16) {
                // Keeps characters 11 to 15, "HH:mm" of a "yyyy-MM-dd HH:mm:ss" value; shorter
                // strings are shown whole.
                startTime = startTime.substring(11, 16);
            }
            hintView.setText("请在 " + startTime + " 之前签到");
            // The slot is shown as stored, with no fallback, so 0 shows as slot 0.
            pitchNumView.setText("第"+curriculum.getClassIndex()+"节");
        } else {
            // A missing curriculum always shows this fixed no-data text, the same one
            // RequiredCourseFragment uses for any type other than 1.
            noDataText.setText("该时间段内没有选修课!");
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            noNetText.setVisibility(View.GONE);
        }
    }

    private void setupGrid() {
        adapter = new ClassStatusAdapter(context, classIndexList, R.layout.item_grid_view);
        gridView.setAdapter(adapter);
    }

    public void onRefresh(List<ClassIndex> classIndexs) {
        // A null or empty list is ignored and the existing items are kept.
        if (classIndexs == null || classIndexs.size() <= 0) {
            return;
        }
        // Adds to the existing items instead of replacing them, so each call adds its entries on
        // top of what is there.
        classIndexList.addAll(classIndexs);
        adapter.setData(classIndexList);
    }

    public void noNet(){
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        noNetText.setVisibility(View.VISIBLE);
    }

    /**
     * Inner class, so each adapter is tied to its fragment instance.
     */
    public class ClassStatusAdapter extends CommonAdapter<ClassIndex> {

        public ClassStatusAdapter(Context mContext, List<ClassIndex> mDatas, int itemLayoutId) {
            super(mContext, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, ClassIndex classIndex, int position) {

            TextView indexText = holder.findView(R.id.tv_index);
            TextView statusText = holder.findView(R.id.tv_status);
            // A null item leaves both labels as they were.
            if (classIndex != null) {
                indexText.setText(classIndex.getIndex() + "节");
                // Status codes 1 to 5 get fixed labels (4 on leave, 1 absent, 2 late, 3 left
                // early, 5 normal); 0 and any unlisted code leave the label blank.
                switch (classIndex.getStatus()) {
                    case 0:
                        statusText.setText("");
                        break;
                    case 4:
                        statusText.setText("请假");
                        break;
                    case 1:
                        statusText.setText("旷课");
                        break;
                    case 2:
                        statusText.setText("迟到");
                        break;
                    case 3:
                        statusText.setText("早退");
                        break;
                    case 5:
                        statusText.setText("正常");
                        break;
                    default:
                        statusText.setText("");
                        break;

                }

            }


        }
    }


}
