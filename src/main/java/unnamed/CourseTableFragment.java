/*
 * Shows one week's timetable in CourseTableViewNew and opens an editor for a tapped cell. A
 * WeekIndex arrives through changeWeek or updateData. updateData flattens each day's slots into
 * courses, merging consecutive slots that share a ruleId into one multi-slot course. Tapping an
 * empty cell marks it as a single placeholder slot with Integer.MAX_VALUE ids and rebuilds the
 * courses. Tapping a course opens EditCourseNewActivity for a result, and any result asks the
 * parent CourseScheduleFragment to refresh.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.student.EditCourseNewActivity;
import com.gartenix.biqin.widgets.CourseTableViewNew;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.WeekIndex;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.layout_course_view3)
public class CourseTableFragment extends BaseFragment {


    @Resource(R.id.ctv)
    private CourseTableViewNew courseTable;
    private List<Class> courses;
    private long classId;
    /**
     * Handed to courseTable.shiftWeek whenever it is not 1. It comes from the arguments and is
     * replaced by changeWeek.
     */
    private int num;
    private WeekIndex weekIndex;
    public static final int REQUEST_CODE_COURSE_ITEM = 1;
    /**
     * The day and row in weekIndex of the current placeholder cell, or -1 while none has been
     * picked.
     */
    private int selectedDay = -1;
    private int selectedRow = -1;

    private boolean editable;
    private boolean teacher;
    private int weekNumber;

    public WeekIndex getWeekIndex() {
        return weekIndex;
    }

    /**
     * The click listeners see the new flag at once. The table view itself only receives it on the
     * next resetTable.
     */
    public void setEdit(boolean edit) {
        this.editable = edit;
    }

    public static CourseTableFragment newInstance(long classId, int type, int num, boolean editable, boolean teacher) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("classId", classId);
        args.putInt("num", num);
        args.putBoolean("isEdit", editable);
        args.putBoolean("isTeacher", teacher);
        CourseTableFragment fragment = new CourseTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        courses = new ArrayList<>();
        num = bundle.getInt("num");
        classId = bundle.getLong("classId");
        editable = bundle.getBoolean("isEdit");
        teacher = bundle.getBoolean("isTeacher");


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetTable();
        setupListeners();
    }

    /**
     * 更改周次
     */
    public void changeWeek(WeekIndex weekIndex, int num, int weekNumber) {
        // The order matters: the week is stored, resetTable replaces the courses list and pushes
        // the edit flag and shift to the view, the listeners are registered again, and then
        // updateData fills the new list.
        this.weekIndex = weekIndex;
        this.num = num;
        resetTable();
        setupListeners();
        updateData(weekIndex, weekNumber);
    }

    private void resetTable() {
        courses = new ArrayList<>();

        courseTable.setEdit(editable);
        if (num != 1) {
            courseTable.shiftWeek(num);
        }
    }

    /**
     * 更新课表数据
     *
     * @param weekNumber 周次
     */
    public void updateData(WeekIndex weekIndex, int weekNumber) {
        // While the fragment is detached from an activity nothing happens here, and weekIndex and
        // weekNumber are not stored.
        if (getActivity() != null) {
            this.weekIndex = weekIndex;
            this.weekNumber = weekNumber;
            courses.clear();
            if (weekIndex.getDays() != null) {
                // i numbers the days from 1 in list order to give dayInWeek. classIndex is
                // likewise j + 1.
                int i = 1;
                for (Day day : weekIndex.getDays()) {
                    if (day.getClasses() != null) {
                        for (int j = 0; j < day.getClasses().size(); j++) {
                            Class c = day.getClasses().get(j);
                            // Slots with a subjectId of 0 or less are empty and are never added.
                            if (c.getSubjectId() > 0) {
                                c.setDayTime(day.getDayTime());
                                c.setDayInWeek(i);
                                c.setClassIndex(j + 1);
                                c.setWeekIndex(weekNumber);
                                if (j > 0) {
                                    Class pc = day.getClasses().get(j - 1);
                                    // A slot with the same ruleId as the one before it joins that
                                    // run and is not added itself. Instead the run's first slot,
                                    // at j - count, has its classNum raised. Example with three
                                    // slots of rule 7: at j=0 A gets 1 and is added. At j=1, count
                                    // 1 raises A to 2 and sets B to 2. At j=2, count 2 raises A to
                                    // 3 and sets C and B to 3. So the one added course spans 3
                                    // slots.
                                    if (c.getRuleId() == pc.getRuleId()) {
                                        int count = pc.getClassNum();
                                        if ((j - count) >= 0) {
                                            Class pcc = day.getClasses().get(j - count);
                                            pcc.setClassNum((++count));
                                        }
                                        c.setClassNum((count));
                                        pc.setClassNum((count));
                                    } else {
                                        c.setClassNum((1));
                                        // A section of "-1" becomes the slot's zero-based index,
                                        // so that a course click can parse section as an int.
                                        if ("-1".equals(c.getSection())) {
                                            c.setSection(j + "");
                                        }
                                        courses.add(c);
                                    }
                                } else {
                                    c.setClassNum((1));

                                    if ("-1".equals(c.getSection())) {
                                        c.setSection(j + "");
                                    }
                                    courses.add(c);
                                }

                            }
                        }
                    }
                    i++;
                }
            }
            update();
        }
    }

    public void update() {
        if (courses != null) {
            courseTable.setCourses(courses);

        }
    }

    private void setupListeners() {
        courseTable.setOnEmptyItemClickListener(new CourseTableViewNew.OnEmptyItemClickListener() {
            @Override
            public void onEmptyItemClick(int row, int day) {
                if (weekIndex != null && weekIndex.getDays() != null) {
                    if (!editable && (AppConstants.currentUser.getRole() == 1 || AppConstants.currentUser.getRole() == 3)) {/*** 辅导员或者老师具有编辑权限 */
                        editable = true;
                    }
                    if (editable) {
                        // A previous placeholder, which still holds Integer.MAX_VALUE ids, is
                        // reset to -1 ids first. This keeps only one placeholder at a time, and
                        // updateData drops the old one because its subjectId is no longer
                        // positive.
                        if (selectedDay >= 0 && selectedRow >= 0) {
                            Class c = weekIndex.getDays().get(selectedDay).getClasses().get(selectedRow);
                            if (c.getId() == Integer.MAX_VALUE) {
                                c.setId(-1);
                                c.setSubjectId(-1);
                                c.setRuleId(-1);
                            }
                        }
                        // row and day index weekIndex directly and are zero-based, while
                        // classIndex and dayInWeek are stored one-based. The Integer.MAX_VALUE ids
                        // mark the placeholder, and its positive subjectId lets updateData add it
                        // as a one-slot course.
                        Class c = weekIndex.getDays().get(day).getClasses().get(row);
                        c.setClassIndex(row + 1);
                        c.setDayInWeek(day + 1);
                        c.setClassNum(1);
                        c.setId(Integer.MAX_VALUE);
                        c.setSubjectId(Integer.MAX_VALUE);
                        c.setRuleId(Integer.MAX_VALUE);
                        c.setRow(row);
                        c.setColumn(day);
                        updateData(weekIndex, weekNumber);

                        selectedDay = day;
                        selectedRow = row;
                    }
                }

            }
        });
        courseTable.setOnCourseItemClickListener(new CourseTableViewNew.OnCourseItemClickListener() {
            @Override
            public void onCourseItemClick(View v, Class c, FrameLayout rootView) {
                Bundle bundle = new Bundle();
                // A placeholder sends TYPE 2. A real course sends TYPE 1 and also moves the
                // table's selected date to its dayTime when that parses as yyyy-MM-dd.
                if (c.getId() == Integer.MAX_VALUE) {
                    bundle.putInt("TYPE", 2);
                } else {
                    bundle.putInt("TYPE", 1);
                    Date date = DateUtils.parseDate(c.getDayTime(), "yyyy-MM-dd");
                    if (date != null) {
                        courseTable.setSelectDate(date);
                    }
                }
                bundle.putLong("classId", classId);
                bundle.putInt("classIndex", c.getClassIndex());
                bundle.putInt("weekIndex", c.getWeekIndex());
                bundle.putInt("dayInWeek", c.getDayInWeek());
                bundle.putInt("courseType", c.getType());
                bundle.putBoolean("isTeacher", teacher);

                if (!editable && (AppConstants.currentUser.getRole() == 1 || AppConstants.currentUser.getRole() == 3)) {/*** 辅导员或者老师具有编辑权限 */
                    editable = true;
                }

                bundle.putBoolean("isEdit", editable);
                bundle.putString("COURSE", c.getSubjectName());
                // Integer.parseInt throws on a section that is not a whole number. updateData only
                // rewrites sections equal to "-1".
                bundle.putInt("section", Integer.parseInt(c.getSection()));
                switchToActivityForResult(EditCourseNewActivity.class, bundle, REQUEST_CODE_COURSE_ITEM);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // This runs for every request and result code. The parent is refreshed only when
            // getParentFragment returns one, which is null when this fragment is not nested.
            CourseScheduleFragment parent = (CourseScheduleFragment) getParentFragment();
            if(parent!= null)
            parent.refresh();
    }
}
