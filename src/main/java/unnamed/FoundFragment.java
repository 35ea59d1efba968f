/*
 * Entry screen with four tappable entries, each opening its own activity: leave requests, empty
 * classroom search, elective courses and the user's profile. When the layout has a toolbar,
 * onViewCreated sets it up with its title and options menu. The shared back icon is always hidden,
 * because this screen is a top-level tab and not a pushed page.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.student.ElectiveCourseActivity;
import com.gartenix.biqin.ui.student.EmptyClassroomActivity;
import com.gartenix.biqin.ui.student.MyInfoActivity;
import com.gartenix.biqin.ui.student.MyLeaveListActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

/**
 * 发现
 */
@ContentView(R.layout.fragment_found)
public class FoundFragment extends BaseFragment {
    @Resource(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar setup is skipped when the layout has no toolbar view; the back icon is still
        // looked up and hidden.
        if (toolbar != null) {
            setToolBar(toolbar);
            setHasOptionsMenu(true);
            setTitle("发现");
        }
        View backIcon = view.findViewById(R.id.left_icon);
        backIcon.setVisibility(View.GONE);
    }

    /**
     * The right toolbar icon opens the profile screen, and the other ids each open one feature
     * screen.
     */
    @OnClick(ids = {R.id.ll_found_leave_approve, R.id.ll_found_empty_room_query, R.id.ll_found_elective_course, R.id.right_icon})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_icon:
                switchToActivity(MyInfoActivity.class);
                break;
            case R.id.ll_found_leave_approve:
                switchToActivity(MyLeaveListActivity.class);
                break;
            case R.id.ll_found_empty_room_query:
                switchToActivity(EmptyClassroomActivity.class);
                break;
            case R.id.ll_found_elective_course:
                switchToActivity(ElectiveCourseActivity.class);
                break;
        }
    }
}
