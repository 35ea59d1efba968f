/*
 * Lets the user pick a run of class periods and a set of teaching weeks, then hands both lists,
 * read back from the numbers shown on the selected cells, to an OnTimeSelectListener when confirm
 * is pressed. The configuration setters (mode, week count, curriculums, start period, class count,
 * selected weeks) mostly store values until bindViews runs on the first show, where
 * createClassCells and createWeekCells build both grids from them. setStartWeek, setClassCount and
 * setSelectedWeeks also update cells that already exist. Weeks taken by other curriculums are
 * disabled by updateWeekEnabled, and week clicks and the all/odd/even radio group keep each other
 * in step through syncRadioButtons and selectWeeksByType.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Curriculum;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog for picking class periods and teaching weeks. The period grid has 15 cells, 5 per
 * row, and cells 0, 5 and 10 are row labels. Grid position p shows period p - p/5, so positions
 * 1–4, 6–9 and 11–14 are periods 1–12.
 */
public class CourseTimeDialog extends CommonDialog {
    private GridLayout classIndexGrid;
    private GridLayout weekGrid;
    private List<TextView> classIndexCells;
    private List<TextView> weekCells;
    private TextView classIndexLabel;
    /**
     * Weeks that can be selected; cells past it stay disabled. It may be smaller than the number
     * of cells createWeekCells builds, but not larger, since several loops index weekCells up to
     * it.
     */
    private int weekCount = 24;
    private RadioButton allWeeksRadio;
    private RadioButton biweeklyRadio;
    private RadioButton singleWeekRadio;
    private RadioGroup timeRadioGroup;// 时间段
    private List<Integer> selectedWeeks;// 已选周
    /**
     * A grid position, not a period number; setStartWeek converts a period to it.
     */
    private int startPosition = 1;
    /**
     * Grid position of the last cell selected when the grid is built; it stays 0 until
     * setClassCount runs, so no period starts selected.
     */
    private int endClass;
    private OnTimeSelectListener listener;
    /**
     * Mode 0 hides the period label and grid; any other value, including the default -1, shows
     * them. It is read only in bindViews, so it must be set before the first show.
     */
    private int mode = -1;//0:无课程位，1;有课程
    private List<Curriculum> curriculums;
    private boolean cellClickable=true;
    /**
     * Index in curriculums of the course being edited; it is skipped when collecting weeks taken
     * by other courses.
     */
    private int currentIndex;

    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Each curriculum is classified against the weekCount current at this call, so setWeekCount
     * should come first; the list is only read when the week grid is built.
     */
    public void setCurriculums(List<Curriculum> curriculums,
                               int currentIndex) {
        for (int j = 0; j < curriculums.size(); j++) {
            final Curriculum curriculum = curriculums.get(j);
            final int weeksRangeType = WeekFormatter.classifyWeeks(curriculum, weekCount);
            curriculum.setWeeksRangeType(weeksRangeType);
        }
        this.curriculums = curriculums;
        this.currentIndex = currentIndex;
    }

    public void setCellClickable(boolean cellClickable) {
        this.cellClickable = cellClickable;
    }

    /**
     * Depends on startPosition, so call setStartWeek first. Counts below 1 are treated as 1.
     */
    public void setClassCount(int classCount) {
        if (classCount < 1) {
            classCount = 1;
        }
        // Example: start position 3 with 5 classes gives 7, and crossing label cell 5 adds one, so
        // the range 3..8 covers periods 3, 4, 5, 6 and 7.
        this.endClass = startPosition + classCount - 1;
        // 中间为分隔位，所以此处要把他加上。比如说从第三位到第七位，则需要增加一位，因为位置上还有一个分隔位
        if (startPosition < 5 && endClass >= 5 || startPosition < 10 && endClass >= 10) {
            endClass = endClass + 1;
        }
        if (classIndexCells != null) {
            // Passes endClass as if that cell were tapped, so the selection follows the same
            // window rules as a tap.
            updateClassSelection(endClass);// 这里设置的是节次
        }
    }

    /**
     * 设置已有的上课周
     *
     * @param selectedWeeks
     */
    public void setSelectedWeeks(List<Integer> selectedWeeks) {
        // null is treated as no selected weeks.
        if (selectedWeeks == null) {
            selectedWeeks = new ArrayList<Integer>();
        }
        this.selectedWeeks = selectedWeeks;
        if (weekCells != null) {
            for (int i = 0; i < weekCount; i++) {
                // 全部取消选中
                weekCells.get(i).setSelected(false);
            }
            for (int i = 0; i < selectedWeeks.size(); i++) {
                for (int j = 0; j < weekCount; j++) {
                    // Listed weeks outside 1..weekCount never match, and weeks whose cell is
                    // disabled are not selected.
                    if ((selectedWeeks.get(i) == j + 1) && weekCells.get(j).isEnabled()) {
                        // 如果相等就选中那一个
                        weekCells.get(j).setSelected(true);
                    }
                }
            }
            // Only the sizes are compared; checking the all-weeks radio fires the group listener,
            // which selects every enabled week.
            if (selectedWeeks.size() == weekCount) {
                // 全部选中
                allWeeksRadio.setChecked(true);
            }
        }
    }

    public void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }

    /**
     * 设置起始节次位置
     *
     * @param startPosition
     */
    public void setStartWeek(int startPosition) {
        // Turns a period (1–12) into a grid position by skipping label cells: period 4 stays 4,
        // period 6 becomes 7 and period 9 becomes 11, the reverse of p - p/5.
        if (startPosition > 8) {
            startPosition = startPosition + 2;
        } else if (startPosition > 4) {
            startPosition = startPosition + 1;
        }
        this.startPosition = startPosition;
        if (classIndexCells != null) {
            // Cells before the new start are disabled and cleared; selections after it are left as
            // they are.
            updateClassEnabled();
        }
    }

    public CourseTimeDialog(Context context, int style, int layoutId) {
        super(context, style, layoutId);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Always animated, replacing any earlier setAnimated(false).
        setAnimated(true);
        classIndexCells = new ArrayList<TextView>();
        weekCells = new ArrayList<TextView>();
        timeRadioGroup = (RadioGroup) view.findViewById(R.id.rg_course_time);
        allWeeksRadio = (RadioButton) view.findViewById(R.id.rb_course_time_all);
        biweeklyRadio = (RadioButton) view.findViewById(R.id.rb_course_time_biweekly);
        singleWeekRadio = (RadioButton) view.findViewById(R.id.rb_course_time_single_week);
        classIndexGrid = (GridLayout) view.findViewById(R.id.gl_course_time_classindex);
        weekGrid = (GridLayout) view.findViewById(R.id.gl_course_time_week);
        classIndexLabel = (TextView) view.findViewById(R.id.tv_course_time_classindex);
        if (mode == 0) {
            classIndexLabel.setVisibility(View.GONE);
            classIndexGrid.setVisibility(View.GONE);
        } else {
            classIndexLabel.setVisibility(View.VISIBLE);
            classIndexGrid.setVisibility(View.VISIBLE);
        }
        // Both builders read startPosition, endClass, selectedWeeks and curriculums, so those setters
        // must run before the first show to affect the initial state.
        createClassCells();
        createWeekCells();
        // Replaces the listener that super.bindViews or an earlier setConfirmListener put on the
        // confirm view; a later setConfirmListener call would replace this one in turn.
        view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (listener != null) {
                            // Cells are read in order, so both lists come out ascending; label
                            // cells are never selected, so every parsed text is a number.
                            final List<Integer> selectedClasses = new ArrayList<>();//选中的课程
                            final List<Integer> selectedWeeks = new ArrayList<>();//选中的周期
                            for (final TextView cell : classIndexCells) {
                                if (cell.isSelected()) {
                                    selectedClasses.add(Integer.parseInt(cell.getText()
                                            .toString()));
                                }
                            }
                            for (final TextView cell : weekCells) {
                                if (cell.isSelected()) {
                                    selectedWeeks.add(Integer.parseInt(cell.getText()
                                            .toString()));
                                }
                            }
                            // A successful pick does not dismiss the dialog, which is left to the
                            // listener; with no listener set, confirm does nothing.
                            if (selectedWeeks.size() > 0) {
                                listener.onTimeSelected(selectedClasses, selectedWeeks);
                            } else {
                                // With no week selected, the dialog closes with a notice that no
                                // course can be added when every week cell is disabled, and
                                // otherwise stays open and asks the user to pick weeks.
                                boolean flag = false;
                                for (final TextView cell : weekCells) {
                                    if (cell.isEnabled()) {
                                        flag = true;
                                        break;
                                    }
                                }
                                if (flag == false) {
                                    dismiss();
                                    ToastUtils2.showToast(context, "当前已不能添加课程");
                                } else {
                                    ToastUtils2.showToast(context, "请选择周");
                                }
                            }
                        }
                    }
                });
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // clearCheck in syncRadioButtons reports -1, which matches no case, so clearing
                // the group never changes week cells.
                switch (checkedId) {
                    case R.id.rb_course_time_all:
                        // 选中所有可用周
                        if (allWeeksRadio.isChecked()) {
                            selectWeeksByType(0);
                        }
                        break;
                    case R.id.rb_course_time_single_week:
                        // 只选中单周
                        if (singleWeekRadio.isChecked()) {
                            selectWeeksByType(1);
                        }
                        break;
                    case R.id.rb_course_time_biweekly:
                        // 只选中双周
                        if (biweeklyRadio.isChecked()) {
                            selectWeeksByType(2);
                        }
                        break;
                }
            }
        });
    }

    /**
     * @param type 0 为全部 1为 单周 2为双周
     */
    private void selectWeeksByType(final int type) {
        // Disabled cells and weeks past weekCount keep their state. Type 0 only adds selections,
        // while types 1 and 2 also clear enabled weeks of the other parity, so week 4 is cleared
        // under type 1.
        for (final TextView cell : weekCells) {
            final int p = Integer.parseInt(cell.getText().toString());
            if (p <= weekCount && cell.isEnabled()) {
                if (type == 0) {
                    cell.setSelected(true);
                } else {
                    if (type == 1) {
                        cell.setSelected(p % 2 == 1);
                    } else if (type == 2) {
                        cell.setSelected(p % 2 == 0);
                    }
                }
            }
        }
    }

    private void createClassCells() {
        for (int i = 0; i < 15; i++) {
            final TextView cell = new TextView(context);
            cell.setClickable(true);
            final GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.setGravity(Gravity.CENTER);
            int left = 0;
            // Five equal columns from the screen width less 17 dp; the height is a tenth of the
            // screen width, so 108 px on a 1080-pixel screen.
            lp.width = (DensityUtil.getScreenWidth(context) - DensityUtil
                    .dipToPx(context, 17)) / 5;
            lp.height = DensityUtil.getScreenWidth(context) / 10;
            // 每行5格，每行第一格是上午、下午、晚上的分隔位，共15个格子
            int top = 0;
            if (i > 4) {
                top = 1;
            }
            if (i % 5 == 0) {
                left = 0;
                // 上午
                if (i == 0) {
                    cell.setText("上午");
                } else if (i == 5) {
                    cell.setText("下午");
                } else if (i == 10) {
                    cell.setText("晚上");
                }
            } else {
                // 分隔位不可以选中
                cell.setText(i - i / 5 + "");
                left = 1;
                // The initial selection is startPosition..endClass inclusive, which is empty if
                // setClassCount was never called.
                if (i >= startPosition && i <= endClass) {
                    cell.setSelected(true);
                }
            }
            // Non-label cells get a 1 px left margin, and rows after the first get a 1 px top
            // margin.
            lp.setMargins(left, top, 0, 0);
            cell.setLayoutParams(lp);
            cell.setGravity(Gravity.CENTER);
            classIndexGrid.addView(cell);
            classIndexCells.add(cell);
            final int position = i;
            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Taps are ignored while cellClickable is false and on label cells.
                    if (cellClickable && position % 5 != 0) {
                        // 分隔位不能点击
                        updateClassSelection(position);
                    }
                }
            });
            cell.setBackgroundResource(R.drawable.item_gridlayout_selector);
        }
        // Runs after all 15 cells exist, disabling positions before startPosition.
        updateClassEnabled();
    }

    private void updateClassSelection(final int classPosition) {
        // The window runs from startPosition up to startPosition + 4, or + 5 when the clicked position is
        // 5 or more, capped at 15. Inside it, cells up to classPosition are selected and the rest,
        // plus label cells, are cleared. For example, start 2 and click 3 gives window 2..5: 2 and
        // 3 are selected and 4 is cleared. Cells outside the window keep their state.
        int endPosition = 0;
        if (classPosition < 5) {
            endPosition = startPosition + 4;
        } else if (classPosition >= 5) {
            endPosition = startPosition + 5;
        }
        if (endPosition > 15) {
            endPosition = 15;
        }
        // A second example: start 3 and click 7 give the window 3..7, so cells 3, 4, 6 and 7 are
        // selected and label cell 5 is cleared.
        for (int i = startPosition; i < endPosition; i++) {
            if ((i % 5) != 0 && i <= classPosition) {
                if (i >= startPosition) {
                    classIndexCells.get(i).setSelected(true);
                } else {
                    classIndexCells.get(i).setSelected(false);
                }
            } else {
                classIndexCells.get(i).setSelected(false);
            }
        }
    }

    /**
     * Enables non-label cells from startPosition on, and disables and clears those before it;
     * label cells keep their default state.
     */
    private void updateClassEnabled() {
        for (int i = 0; i < classIndexCells.size(); i++) {
            if (i % 5 != 0) {
                // 非上午 下午 晚上的分隔位置
                if (i >= startPosition) {
                    classIndexCells.get(i).setEnabled(true);
                } else {
                    classIndexCells.get(i).setEnabled(false);
                    classIndexCells.get(i).setSelected(false);
                }
            }
        }
    }

    private void updateWeekEnabled() {
        for (int i = 0; i < weekCells.size(); i++) {
            // 设置全部可以点击
            if (i + 1 <= weekCount) {
                weekCells.get(i).setEnabled(true);
            }
        }
        boolean single = false;
        boolean doublee = false;
        if (curriculums != null) {
            for (int cIndex = 0; cIndex < curriculums.size(); cIndex++) {
                // Only other curriculums whose student range type is 1 block weeks; the course
                // being edited never blocks itself.
                if (cIndex == currentIndex) {
                    continue;
                }
                if (curriculums.get(cIndex).getStudentRangeType() != 1) {
                    continue;
                }
                final int weeksRangeType = curriculums.get(cIndex)
                        .getWeeksRangeType();
                // Types 1 and 2 block a whole parity in the final loop; any other type blocks just
                // the weeks in getWeeksNum, which must be 1-based and no larger than the number of
                // week cells.
                if (weeksRangeType == 1) {
                    single = true;
                } else if (weeksRangeType == 2) {
                    doublee = true;
                } else {
                    final List<Integer> weeksNum = curriculums.get(cIndex).getWeeksNum();
                    if (weeksNum != null) {
                        for (int wIndex = 0; wIndex < weeksNum.size(); wIndex++) {
                            final int ii = weeksNum.get(wIndex);
                            weekCells.get(ii - 1).setEnabled(false);
                            weekCells.get(ii - 1).setSelected(false);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < weekCells.size(); i++) {
            if (i + 1 <= weekCount) {
                // Index i is week i + 1. With a type 1 course present, odd weeks (even i) are
                // disabled and the enabled even weeks are selected; type 2 mirrors this, and both
                // together disable every week. Example: type 1 with 6 weeks leaves weeks 2, 4 and
                // 6 selected.
                if (single && doublee) {
                    weekCells.get(i).setEnabled(false);
                    weekCells.get(i).setSelected(false);
                } else if (single) {
                    if (i % 2 == 0) {
                        weekCells.get(i).setEnabled(false);
                        weekCells.get(i).setSelected(false);
                    } else {
                        if (weekCells.get(i).isEnabled()) {
                            weekCells.get(i).setSelected(true);
                        }
                    }
                } else if (doublee) {
                    if (i % 2 == 1) {
                        weekCells.get(i).setEnabled(false);
                        weekCells.get(i).setSelected(false);
                    } else {
                        if (weekCells.get(i).isEnabled()) {
                            weekCells.get(i).setSelected(true);
                        }
                    }
                }
            } else {
                weekCells.get(i).setEnabled(false);
            }
        }
    }

    /**
     * 获得周的个数，创建布局
     */
    private void createWeekCells() {
        // The cell count comes from the semester setting, or 25 without it, and does not depend on
        // weekCount, which decides which cells can be used.
        int weeknum = 25;
        if (AppConstants.settingResponse != null) {
            weeknum = AppConstants.settingResponse.getSemesterWeekNumber();
        }
        for (int i = 0; i < weeknum; i++) {
            final TextView cell = new TextView(context);
            cell.setText(String.valueOf(i + 1));
            final GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.setGravity(Gravity.CENTER);
            int left = 1;
            if (i % 5 == 0) {
                left = 0;
            }
            int top = 0;
            if (i > 4) {
                top = 1;
            }
            lp.setMargins(left, top, 0, 0);
            lp.width = (DensityUtil.getScreenWidth(context) - DensityUtil
                    .dipToPx(context, 17)) / 5;
            lp.height = DensityUtil.getScreenWidth(context) / 10;
            cell.setLayoutParams(lp);
            cell.setGravity(Gravity.CENTER);
            cell.setClickable(true);
            weekGrid.addView(cell);
            // Preselects weeks from setSelectedWeeks; updateWeekEnabled below may clear this for
            // blocked weeks.
            if (selectedWeeks != null && selectedWeeks.size() > 0
                    && selectedWeeks.contains(i + 1)) {
                // 如果当前课程周包含在已选择的周中,默认选中
                cell.setSelected(true);
            }
            weekCells.add(cell);
            final int position = i;
            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Cells past weekCount don't toggle, but the radio buttons are still resynced.
                    if (position < weekCount) {
                        cell.setSelected(!cell.isSelected());
                    }
                    syncRadioButtons();
                }
            });
            cell.setBackgroundResource(R.drawable.item_gridlayout_selector);
        }
        updateWeekEnabled();
    }

    @Override
    public WindowManager.LayoutParams adjustLayoutParams(final WindowManager.LayoutParams lp) {
        // Full screen width at the bottom, replacing the centered gravity set in
        // CommonDialog.inflateLayout.
        lp.width = DensityUtil.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }

    /**
     * Recomputes the radio group from the first weekCount cells, where index i is week i + 1.
     * single ends true only when every cell is selected, doublee only when every even week is, and
     * oddWeeksAll only when every odd week is. singleAll turns true when any even week is
     * selected, and doubleAll when any odd week is.
     */
    private void syncRadioButtons() {
        // 点周之后把单双的位置也发生改变
        boolean single = true;
        boolean doublee = true;
        boolean oddWeeksAll = true;
        boolean singleAll = false;
        boolean doubleAll = false;
        for (int i = 0; i < weekCount; i++) {
            if (weekCells.get(i).isSelected() == false) {
                if ((i) % 2 == 1) {
                    single = false;
                    doublee = false;
                } else {
                    single = false;
                    oddWeeksAll = false;
                }
            } else {
                if ((i) % 2 == 1) {
                    singleAll = true;
                } else {
                    doubleAll = true;
                }
            }
        }
        // Example: with 4 weeks and weeks 2 and 4 selected, doublee is true and doubleAll false,
        // so the biweekly radio is checked. Checking a radio fires the group listener, which
        // reselects that parity's enabled weeks.
        if (!single) {
            timeRadioGroup.clearCheck();
            if (doublee == false) {
                biweeklyRadio.setChecked(false);
            } else {
                if (doubleAll == false) {
                    biweeklyRadio.setChecked(true);
                }
            }
            if (oddWeeksAll == false) {
                singleWeekRadio.setChecked(false);
            } else {
                if (singleAll == false) {
                    singleWeekRadio.setChecked(true);
                }
            }
        } else {
            // 全选
            allWeeksRadio.setChecked(true);
        }
    }

    public void setOnTimeSelectListener(final OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectListener {
        /**
         * classIndexs holds period numbers 1–12 and weekNums holds 1-based week numbers, both
         * ascending and taken from the cell texts.
         */
        void onTimeSelected(List<Integer> classIndexs, List<Integer> weekNums);
    }
}
