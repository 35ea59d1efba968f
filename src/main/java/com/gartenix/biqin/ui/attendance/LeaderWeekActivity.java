package com.gartenix.biqin.ui.attendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.Date;

import unnamed.DateUtils;
import unnamed.DayDepartmentFragment;
import unnamed.SquadAttendanceFragment;
import unnamed.TeacherTypeOneListFragment;
import unnamed.TeacherTypeTwoListFragment;
import unnamed.WeekMonthDepartmentFragment;

/**
 * 周考勤: the whole school's attendance for the current week, as the list picked by the row
 * tapped in DayAttendanceFragment ("type" 0 院系, 1 班级, 2 辅导员, 3 专业老师). The month screen and
 * the day faculty / class screens are subclasses that change the period (and fix the row).
 */
@ContentView(R.layout.activity_leader_week)
public class LeaderWeekActivity extends BaseActivity {

    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.title_text_sub)
    TextView subtitleText;
    @Resource(R.array.realtime_title2)
    String[] titles;

    private Fragment fragment;
    /**
     * The lists start in descending order (2); the sort action toggles 1 and 2.
     */
    private int sortOrder = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBar(toolbar);

        int row = getRow();
        int viewType = getViewType();
        String time = getTime(viewType);
        setTitle(titles[row]);
        subtitleText.setText(getPeriodText(viewType, time));

        fragment = createFragment(row, viewType, time);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Row of realtime_title2 (0-3) whose list is shown.
     */
    protected int getRow() {
        return getIntentBundle().getInt("type");
    }

    /**
     * 1 day, 2 week, 3 month, as the list fragments and their queries count it.
     */
    protected int getViewType() {
        return 2;
    }

    /**
     * The period as the queries send it: today "yyyy-MM-dd", the current week number, or the
     * current month "yyyy-MM".
     */
    private String getTime(int viewType) {
        switch (viewType) {
            case 1:
                return DateUtils.format(new Date(), "yyyy-MM-dd");
            case 3:
                return DateUtils.format(new Date(), "yyyy-MM");
            default:
                return String.valueOf(DateUtils.getCurrentWeek());
        }
    }

    private String getPeriodText(int viewType, String time) {
        switch (viewType) {
            case 1:
                return time + " " + DateUtils.getWeekday(time);
            case 3:
                return time.substring(time.length() - 2) + "月";
            default:
                return "第" + time + "周";
        }
    }

    private Fragment createFragment(int row, int viewType, String time) {
        switch (row) {
            case 0:
                if (viewType == 1) {
                    return DayDepartmentFragment.newInstance(time);
                }
                return WeekMonthDepartmentFragment.newInstance(viewType, time);
            case 1:
                return SquadAttendanceFragment.newInstance(viewType, time);
            case 2:
                // 辅导员
                return TeacherTypeTwoListFragment.newInstance(viewType, time);
            default:
                // 专业老师
                return TeacherTypeOneListFragment.newInstance(viewType, time);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_screen) {
            // Same toggle as BaseListActivity: the icon names the order a further tap gives.
            if (sortOrder == 1) {
                sortOrder = 2;
                item.setIcon(R.drawable.common_btn_ascending);
            } else {
                sortOrder = 1;
                item.setIcon(R.drawable.common_btn_descending);
            }
            sortList(sortOrder);
        }
        return super.onOptionsItemSelected(item);
    }

    private void sortList(int orderType) {
        if (fragment instanceof DayDepartmentFragment) {
            ((DayDepartmentFragment) fragment).update(orderType);
        } else if (fragment instanceof WeekMonthDepartmentFragment) {
            ((WeekMonthDepartmentFragment) fragment).update(orderType);
        } else if (fragment instanceof SquadAttendanceFragment) {
            ((SquadAttendanceFragment) fragment).update(orderType);
        } else if (fragment instanceof TeacherTypeTwoListFragment) {
            ((TeacherTypeTwoListFragment) fragment).update(orderType);
        } else if (fragment instanceof TeacherTypeOneListFragment) {
            ((TeacherTypeOneListFragment) fragment).update(orderType);
        }
    }
}
