/*
 * Shows one week of classes in a CourseTableView and lets the user pick a continuous range of
 * classes for a leave request. It works directly on state owned by the hosting
 * SelectLeaveApplyTimeActivity: the classArrays SparseArray of selected classes (keyed by class id
 * cast to int), the totalClass list, and the static startClass and endClass endpoints. updateData
 * stamps each class in the week with its day, slot and week and adds it to datas and totalClass.
 * Clicks move the endpoints, and refreshSelection then rebuilds the selection from totalClass
 * using date and slot. A week given before the view exists is stored and applied by initData.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.student.SelectLeaveApplyTimeActivity;
import com.gartenix.biqin.widgets.CourseTableView;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.WeekIndex;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.layout_course_view)
public class LeaveTimeCourseFragment extends BaseFragment {

    /**
     * Classes in the shown week that have a positive subject id; passed to the table as its
     * courses.
     */
    public List<Class> datas;
    /**
     * num is passed to the table's shiftWeek; weekNum is stored on each class as its week index.
     */
    private int num, type, weekNum;
    private WeekIndex weekIndex;
    @Resource(R.id.ctv)
    private CourseTableView courseTable;
    /**
     * Same list as the activity's totalClass; it collects classes from every week loaded, so a
     * selection can cross weeks.
     */
    public List<Class> totalClass;

    /**
     * Same instance as the activity's classArrays, so the activity sees every change made here.
     */
    private SparseArray<Class> selectedClasses;

    private SelectLeaveApplyTimeActivity activity;

    public static LeaveTimeCourseFragment newInstance(int type, int num) {
        Bundle data = new Bundle();
        data.putInt("num", num);
        data.putInt("type", type);
        LeaveTimeCourseFragment fragment = new LeaveTimeCourseFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        datas = new ArrayList<>();
        num = data.getInt("num");
        type = data.getInt("type");
        // The hosting activity must be a SelectLeaveApplyTimeActivity; any other host makes this
        // cast throw ClassCastException.
        activity = (SelectLeaveApplyTimeActivity) getActivity();
        selectedClasses = activity.classArrays;
        totalClass = activity.totalClass;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData();
        bindClickListener();
    }

    public void initData() {
        datas = new ArrayList<>();
        courseTable.shiftWeek(num);
        // Applies a week stored earlier by changeWeek or updateData; if none has been stored yet,
        // the table only shifts.
        if (weekIndex != null) {
            updateData(weekIndex, weekNum);
        }
    }

    /**
     * Re-runs initData and re-registers the click listener for the new week.
     */
    public void changeWeek(WeekIndex weekIndex, int num, int weekNum) {
        this.weekIndex = weekIndex;
        this.num = num;
        this.weekNum = weekNum;
        initData();
        bindClickListener();
    }

    public void updateData(WeekIndex weekIndex, int weekNum) {
        // A detached fragment keeps the week for initData when its view comes back, and returns,
        // because the activity's lists and the view may be gone.
        this.weekIndex = weekIndex;
        this.weekNum = weekNum;
        if (getActivity() == null)
            return;
        datas.clear();
        int count = 1;
        // count is the 1-based day position in the week: the first day gets 1, the second 2, and
        // so on.
        for (Day day : weekIndex.getDays()) {
            int size = 0;
            for (int a = 0; a < day.getClasses().size(); a++) {
                Class clazz1 = day.getClasses().get(a);
                List<Long> ids = new ArrayList<>();
                ids.add(clazz1.getId());
                clazz1.setIds(ids);
                // Only classes with a positive subject id are placed, but the slot uses the list
                // position: subject ids [3, 0, 5] give slots 1 and 3 and size 2.
                if (clazz1.getSubjectId() > 0) {
                    clazz1.setDayTime(day.getDayTime());
                    clazz1.setDayInWeek(count);
                    clazz1.setClassIndex(a + 1);
                    clazz1.setWeekIndex(weekNum);
                    clazz1.setClassNum(1);
                    datas.add(clazz1);
                    // The contains check, which relies on Class equality, keeps a reloaded week
                    // from adding the same classes to totalClass again.
                    if (!totalClass.contains(clazz1))
                        totalClass.add(clazz1);
                    size++;
                }

            }


            // Every class in the day, including those without a subject, gets the count of real
            // classes for that day.
            for (Class clazz : day.getClasses()) {
                clazz.setTodayClassNum(size);
            }
            count++;
        }

        courseTable.setCourses(datas);
        // Re-applies the current endpoints so classes already chosen in other weeks stay
        // highlighted in this one.
        refreshSelection();
    }

    private void bindClickListener() {
        courseTable.setOnCourseItemClickListener(new CourseTableView.OnCourseItemClickListener() {
            @Override
            public void onCourseItemClick(TextView view, Class clazz, FrameLayout rootView) {
                // Selection keys are class ids cast to int, matching how refreshSelection stores
                // them.
                Class tempClass = selectedClasses.get((int) clazz.getId());
                // With no range yet, the clicked class becomes both start and end.
                if (SelectLeaveApplyTimeActivity.startClass == null) {
                    SelectLeaveApplyTimeActivity.startClass = clazz;
                    SelectLeaveApplyTimeActivity.endClass = clazz;
                    if (tempClass != null) {
                        selectedClasses.remove((int) clazz.getId());
                    } else {
                        selectedClasses.put((int) clazz.getId(), clazz);
                    }
                } else {
                    Date date1 = DateParser.parse(SelectLeaveApplyTimeActivity.startClass.getDayTime(), "yyyy-MM-dd");
                    // Clicking the start again while it is the only selected class clears the
                    // whole range.
                    if (SelectLeaveApplyTimeActivity.startClass.getId() == clazz.getId() && selectedClasses.size() == 1) {
                        selectedClasses.remove((int) clazz.getId());
                        SelectLeaveApplyTimeActivity.startClass = null;
                        SelectLeaveApplyTimeActivity.endClass = null;
                    } else {
                        Date date2 = DateParser.parse(clazz.getDayTime(), "yyyy-MM-dd");
                        // A later day becomes the end; an earlier day becomes the new start and
                        // the old start becomes the end. For example, with start Tuesday slot 2,
                        // clicking Monday gives start Monday and end Tuesday slot 2, and any
                        // earlier end is dropped.
                        if (date2.getTime() > date1.getTime()) {
                            SelectLeaveApplyTimeActivity.endClass = clazz;
                        } else if (date2.getTime() < date1.getTime()) {
                            SelectLeaveApplyTimeActivity.endClass = SelectLeaveApplyTimeActivity.startClass;
                            SelectLeaveApplyTimeActivity.startClass = clazz;
                        } else {
                            if (clazz.getClassIndex() > SelectLeaveApplyTimeActivity.startClass.getClassIndex()) {
                                SelectLeaveApplyTimeActivity.endClass = clazz;
                            } else if (clazz.getClassIndex() < SelectLeaveApplyTimeActivity.startClass.getClassIndex()) {
                                SelectLeaveApplyTimeActivity.endClass = SelectLeaveApplyTimeActivity.startClass;
                                SelectLeaveApplyTimeActivity.startClass = clazz;
                            } else {
                                // Same day and same slot: the clicked class becomes the end, so
                                // the range ends at that slot.
                                SelectLeaveApplyTimeActivity.endClass = clazz;
                            }
                        }
                    }
                }
                // refreshSelection rebuilds the whole selection from the endpoints, so it decides
                // the final state after each click.
                refreshSelection();
            }
        });
    }

    /**
     * Keeps every class in totalClass that falls between start and end by date and, on the
     * boundary days, by slot; all others are removed. With start Monday slot 3 and end Wednesday
     * slot 2, Monday keeps slots 3 and later, all of Tuesday is kept, and Wednesday keeps slots 1
     * and 2. With no start, the selection is pushed to the table unchanged.
     */
    private void refreshSelection() {
        if (SelectLeaveApplyTimeActivity.startClass != null) {
            // A missing end defaults to the start, giving a one-class range.
            if (SelectLeaveApplyTimeActivity.endClass == null)
                SelectLeaveApplyTimeActivity.endClass = SelectLeaveApplyTimeActivity.startClass;
            Date date1 = DateParser.parse(SelectLeaveApplyTimeActivity.startClass.getDayTime(), "yyyy-MM-dd");
            Date date2 = DateParser.parse(SelectLeaveApplyTimeActivity.endClass.getDayTime(), "yyyy-MM-dd");
            for (Class clazz : totalClass) {
                Date date = DateParser.parse(clazz.getDayTime(), "yyyy-MM-dd");
                if (date.getTime() < date1.getTime() || date.getTime() > date2.getTime()) {
                    selectedClasses.remove((int) clazz.getId());
                    continue;
                }
                if (date.getTime() == date1.getTime() && date.getTime() == date2.getTime()) {
                    if (clazz.getClassIndex() >= SelectLeaveApplyTimeActivity.startClass.getClassIndex() && clazz.getClassIndex() <= SelectLeaveApplyTimeActivity.endClass.getClassIndex()) {
                        selectedClasses.put((int) clazz.getId(), clazz);
                    } else {
                        selectedClasses.remove((int) clazz.getId());
                    }
                } else if (date.getTime() == date1.getTime()) {
                    if (clazz.getClassIndex() >= SelectLeaveApplyTimeActivity.startClass.getClassIndex()) {
                        selectedClasses.put((int) clazz.getId(), clazz);
                    } else {
                        selectedClasses.remove((int) clazz.getId());
                    }
                } else if (date.getTime() == date2.getTime()) {
                    if (clazz.getClassIndex() <= SelectLeaveApplyTimeActivity.endClass.getClassIndex()) {
                        selectedClasses.put((int) clazz.getId(), clazz);
                    } else {
                        selectedClasses.remove((int) clazz.getId());
                    }
                } else {
                    selectedClasses.put((int) clazz.getId(), clazz);
                }
            }
        }
        courseTable.setSelectClasses(selectedClasses);
    }

    /**
     * True when the class timestamp is before now and false when after; only at an exact
     * millisecond match does it compare slots with startClass, which must be set then.
     */
    private boolean isBeforeCurrent(Class clazz) {
        Date current = new Date();
        Date classDate = TimestampConverter.toDate(clazz.getTimestamp());
        if (classDate.getTime() > current.getTime()) {
            return false;
        } else if (classDate.getTime() < current.getTime()) {
            return true;
        } else {
            if (clazz.getClassIndex() > SelectLeaveApplyTimeActivity.startClass.getClassIndex()) {
                return false;
            } else {
                if (clazz.getClassIndex() < SelectLeaveApplyTimeActivity.startClass.getClassIndex()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public void postDatas() {
        // Submission is handled by the activity, which owns the shared selection.
        activity.submitSelection();
    }
}
