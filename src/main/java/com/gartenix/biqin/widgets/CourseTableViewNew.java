/*
 * Draws a weekly timetable with a header of weekday cells and their dates. Below the header is a
 * vertical scroll body holding numbered period labels and a day-by-period grid, with course blocks
 * laid over the grid by absolute margins. Construction sizes everything from the screen, fills
 * dates with the current week starting on Monday, and builds the header and body; setCourses then
 * adds the course blocks. Selecting a day through setSelectDate or a header tap widens that
 * column, shifts later columns right and rebuilds all views, while shiftWeek refills dates and
 * rebuilds only the header. getCourseStatus picks each block's background and text colour.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartenix.biqin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.DensityUtil;
import unnamed.StyleableIds;

/**
 * 课程表视图
 */
public class CourseTableViewNew extends RelativeLayout {
    private static final int DEFAULT_TITLE_ROWS = 3;

    /**
     * header 视图的Id
     */
    private static final int HEADER_VIEW_ID = 555;

    /**
     * Height of the header row, one eighth of the screen width; a 1080 px wide screen gives 135
     * px.
     */
    private int weekHeaderHeight;

    /**
     * Height of one period row: the screen height left below the header, divided by totalPeriods,
     * plus 1 dp. With a 1080x1920 screen and 13 periods, (1920 - 135) / 13 = 137, plus 3 px at
     * density 3 gives 140.
     */
    private int rowHeight;

    private int timeColumnWidth;

    /**
     * Width of one day column, two elevenths of the screen width (1080 px gives 196); the period
     * label column uses half of it.
     */
    private int dayColumnWidth;

    /**
     * Zero-based day of the week with Sunday as 0, set in initialize.
     */
    private int todayIndex;

    private TextView headerView;

    private int linePadding;

    private int cellPadding;

    private FrameLayout courseContainer;
    /**
     * 课在显示日期上的偏移量
     */
    private int selectedExtraWidth;
    /**
     * 课程表是否可编辑
     */
    private boolean editable;


    private Date selectedDate;
    private OnCourseItemClickListener courseItemClickListener;
    private OnEmptyItemClickListener emptyItemClickListener;
    
    /**
     * Courses to draw; setCourses stores the caller's list itself, and null leaves the grid
     * without course blocks.
     */
    private List<com.gartenix.business.model.Class> courses = new ArrayList<com.gartenix.business.model.Class>();

    /**
     * Course background indexed by the status from getCourseStatus; TEXT_COLORS below uses the
     * same index, so both arrays must keep the same length and order.
     */
    private static final int[] BACKGROUND_RES_IDS = {
            R.drawable.common_img_course_not_on,
            R.drawable.common_img_turn_page_green,
            R.drawable.common_img_course_on,
            R.drawable.common_img_course_over,
            R.drawable.found_icon_turn_page_white,
            R.drawable.curriculum_btn_add_bg
    };

    private static final int[] TEXT_COLORS = {
            Color.parseColor("#676767"),
            Color.parseColor("#676767"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#80da37"),
            Color.parseColor("#85d040"),
            Color.parseColor("#FFFFFF")
    };
    /**
     * Maps Calendar.DAY_OF_WEEK minus one (Sunday is 0) to a Monday-first day number, so Monday
     * becomes 1 and Sunday 7.
     */
    private static int[]DAY_OF_WEEK_ORDER=new int[]{7,1,2,3,4,5,6};
    private String[] weekdayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Course blocks now in courseContainer, kept apart from grid cells and lines so that
     * removeCourseViews drops only them.
     */
    private List<View> courseViews = new ArrayList<View>();

    /**
     * Header weekday cells, kept so that shiftWeek can remove them before building new ones.
     */
    private List<LinearLayout> weekdayViews;

    private int totalPeriods = 13;

    private int totalDays = 7;



    /**
     * Days of the shown week as yyyy-MM-dd strings, Monday first. The array is created while
     * totalDays still holds its initializer value 7, before the constructor reads the attribute,
     * so its length is 7.
     */
    String[] dates = new String[totalDays];
    /**
     * Column of the selected day in dates, or -1 when there is none; it changes only when a date
     * in dates matches, so a date outside the shown week leaves the previous value.
     */
    private int selectedIndex = -1;

    /**
     * Selects a day and rebuilds everything: header and body are removed, selectedIndex is looked
     * up in the current dates, and header, grid and course blocks are built again so that the
     * widened column and the header underline move to the new day.
     */
    public void setSelectDate(Date date) {
        this.selectedDate = date;
        removeAllViews();

        // removeAllViews detaches only the top-level children, so the course blocks are also taken
        // out of the old container and out of courseViews.
        removeCourseViews();
        String currentDay = DateUtils.formatDate(date, "yyyy-MM-dd");
        for (int i = 0; i < dates.length; i++) {
            if (currentDay.equals(dates[i])) {
                selectedIndex = i;
                break;
            }
        }
        buildLayout();
        addCourseViews();
    }

    /**
     * 课程表是否可编辑
     *
     * @param editable
     */
    public void setEdit(boolean editable) {
        this.editable = editable;
    }

    public CourseTableViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseTableViewNew(Context context) {
        this(context, null);
    }

    /**
     * Reads the day and period counts from the CourseTable attributes (indices 0 and 1, defaulting
     * to 7 and 13), then sizes and builds the empty table; weekdayViews must exist before
     * buildLayout adds header cells to it.
     */
    public CourseTableViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.styleable.CourseTable, defStyle, 0);
        totalDays = ta.getInt(0, 7);
        totalPeriods = ta.getInt(1, 13);
        weekdayViews = new ArrayList<LinearLayout>();
        ta.recycle();

        initialize(context);
        buildLayout();
    }

    /**
     * 课程点击事件
     *
     * @param listener
     */
    public void setOnCourseItemClickListener(
            OnCourseItemClickListener listener) {
        this.courseItemClickListener = listener;
    }

    /**
     * 空白点击事件
     *
     * @param emptyItemClickListener
     */
    public void setOnEmptyItemClickListener(OnEmptyItemClickListener emptyItemClickListener) {
        this.emptyItemClickListener = emptyItemClickListener;
    }


    /**
     * Computes every size from the screen and fills dates for the week containing now. It also
     * resets selectedDate to now, so reloadViews drops any earlier selection or week shift.
     */
    private void initialize(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        selectedDate = calendar.getTime();
        String currentDay = DateUtils.formatDate(selectedDate, "yyyy-MM-dd");
        // On the first call dates still holds nulls and nothing matches here;
        // getOneWeekDatesOfMonth below sets selectedIndex once dates is filled.
        for (int i = 0; i < dates.length; i++) {
            if (currentDay.equals(dates[i])) {
                selectedIndex = i;
                break;
            }
        }

        cellPadding = DensityUtils.dip2px(context, 2);
        linePadding = DensityUtils.dip2px(context, 1);
        selectedExtraWidth = DensityUtil.dp2px(getContext(), 20);

        todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        int totalWidth = DensityUtil.getScreenWidth(getContext());
        int totalHeight = DensityUtil.getScreenHeight(getContext());

        weekHeaderHeight = totalWidth / 8;
        dayColumnWidth = totalWidth * 2 / 11;
        rowHeight = ((totalHeight - weekHeaderHeight) / totalPeriods) + DensityUtils.dip2px(getContext(), 1);

        timeColumnWidth = dayColumnWidth / 2;
        getOneWeekDatesOfMonth();
    }


    private void buildLayout() {
        buildHeader();
        buildBody();
    }


    /**
     * 设置课程
     *
     * @param  courses
     */
    public void setCourses(List<com.gartenix.business.model.Class> courses) {

        // Course blocks are rebuilt at once, replacing any drawn before.
        this.courses = courses;
        addCourseViews();
    }

    /**
     * Builds the scrolling body below the header: a horizontal row holding the period label column
     * and the courseContainer frame, where grid cells, lines and course blocks are placed by
     * margins.
     */
    private void buildBody() {

        ScrollView scrollView = new ScrollView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, headerView.getId());
        scrollView.setLayoutParams(layoutParams);
        scrollView.setVerticalScrollBarEnabled(false);

        LinearLayout bodyLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams bodyParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout periodLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams periodParams = new LinearLayout.LayoutParams(
                timeColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        periodLayout.setLayoutParams(periodParams);
        periodLayout.setOrientation(LinearLayout.VERTICAL);
        addPeriodLabels(periodLayout);
        bodyLayout.addView(periodLayout);

        // courseContainer is replaced on each build, so course blocks must be added after
        // buildBody, as setSelectDate and reloadViews do.
        courseContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        courseContainer.setLayoutParams(containerParams);
        buildGrid();
        bodyLayout.addView(courseContainer);
        scrollView.addView(bodyLayout);
        addView(scrollView);
     }

    /**
     * 画网格
     */
    private void buildGrid() {
        // Cells are visited row by row; with 7 days, i = 9 gives row 1, col 2.
        for (int i = 0; i < totalDays * totalPeriods; i++) {
            final int row = i / (totalDays);
            final int col = i % (totalDays);
            FrameLayout gridItem = new FrameLayout(getContext());
            FrameLayout.LayoutParams itemParams = null;
            int extraMargin = 0;
            // The selected column is widened by selectedExtraWidth, and every column to its right
            // is pushed right by the same amount. Columns to its left, or all columns when
            // selectedIndex is -1, keep their plain width and position. With width 196, extra 60
            // and selectedIndex 2, column 2 spans 392 to 648 and column 3 starts at 648.
            if (selectedIndex == col) {
                extraMargin = 0;
                itemParams = new FrameLayout.LayoutParams(dayColumnWidth + selectedExtraWidth, rowHeight);
            } else if (selectedIndex >= 0 && selectedIndex < col) {
                extraMargin = selectedExtraWidth;
                itemParams = new FrameLayout.LayoutParams(dayColumnWidth, rowHeight);
            } else {
                itemParams = new FrameLayout.LayoutParams(dayColumnWidth, rowHeight);
            }
            itemParams.setMargins(col * dayColumnWidth + extraMargin, row * rowHeight, 0, 0);
            gridItem.setLayoutParams(itemParams);
            // One vertical 1 px line per column, added while visiting the first row, at the same
            // left offset as that column's cells.
            if (row == 0&&col<totalDays) {
                FrameLayout.LayoutParams columnLineParams=new FrameLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT);
                View columnLine=new View(getContext());
                columnLine.setLayoutParams(columnLineParams);
                columnLine.setBackgroundColor(getResources().getColor(R.color.gray));
                columnLineParams.setMargins(col * dayColumnWidth + extraMargin, 0, 0, 0);
                courseContainer.addView(columnLine);
            }
            // One horizontal 1 px line per row, added while visiting the first column, along the
            // top of that row.
            if (col==0&&row<totalPeriods) {
                View rowLine = new View(getContext());
                FrameLayout.LayoutParams rowLineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
                rowLine.setLayoutParams(rowLineParams);
                rowLine.setBackgroundColor(getResources().getColor(R.color.gray));
                rowLineParams.setMargins(0,row * rowHeight, 0, 0);
                courseContainer.addView(rowLine);
            }
            gridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (emptyItemClickListener!=null) {
                        // Reports zero-based grid coordinates: row is the period number minus one,
                        // and col is the day's index into dates.
                        emptyItemClickListener.onEmptyItemClick(row,col);
                    }

                }
            });
            courseContainer.addView(gridItem);
        }
    }

    /**
     * 课程状态：0 默认，1 重复课程，2 进行中，3 已结束（不可编辑），5 添加课程
     *
     * @param course
     * @param cal
     * @return 状态，对应背景和文字颜色的下标
     */
    private int getCourseStatus(com.gartenix.business.model.Class course, Calendar cal) {
        // Placeholder entries (id Integer.MAX_VALUE) always get 5. Other courses compare the year,
        // then the day of the year, against cal. Past days give 3 when the table is not editable;
        // otherwise they give 1 for repeating courses and 0 for the rest. Future days give 1 for
        // repeating courses and 0 for the rest. On the same day the clock decides between ended,
        // in progress (2) and not started. Status 4 is not produced here.
        int status = 0;
        int duration = course.getClassNum();
        Calendar courseCal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If the day string does not parse, courseCal stays at the current time, so the course is
            // treated as being today.
            courseCal.setTime(df.parse(course.getDayTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int curDay = cal.get(Calendar.DAY_OF_YEAR);
        int courseDay = courseCal.get(Calendar.DAY_OF_YEAR);
        int curYear = cal.get(Calendar.YEAR);
        int courseYear = courseCal.get(Calendar.YEAR);
        if (course.getId() == Integer.MAX_VALUE) {
            status = 5;
        } else {
            if (curYear > courseYear){
                if (!editable){
                    status = 3;
                } else {
                    if (course.getIsRepeat() == 1) {
                        status = 1;
                    }
                }
            } else if (curYear < courseYear){
                if (course.getIsRepeat() == 1) {
                    status = 1;
                }
            } else if (curDay > courseDay) {
                if (!editable) {
                    status = 3;
                } else {
                    if (course.getIsRepeat() == 1) {
                        status = 1;
                    }
                }
            } else if (curDay < courseDay) {
                if (course.getIsRepeat() == 1) {
                    status = 1;// 课程表还未到上课时间(可点开编辑状态)
                }
            } else {
                String st = course.getStartTime();
                // The end of the last period comes from the start period and the period count;
                // when it is null, et stays null, parseMillis returns 0 and the course is treated
                // as ended.
                String s = DateUtils.getClassEndTime(getContext(),course.getClassIndex(),duration);
                String et = null;
                if (s != null) {
                    et = course.getDayTime() + " " + s + ":00";// 获取课程的最后一节的下课时间
                }
                long curTime = System.currentTimeMillis();
                // getStartTime must be a full yyyy-MM-dd HH:mm:ss string; if it cannot be parsed,
                // startTime is 0 and a course that has not ended counts as in progress.
                long startTime = parseMillis(st);
                if (curTime > parseMillis(et)) {// 结束位置条件对比
                    if (!editable){
                        status = 3;
                    } else {
                        if (course.getIsRepeat() == 1) {
                            status = 1;
                        }
                    }
                } else if (curTime >= startTime) {// 进行中位置条件对比
                    status = 2;
                } else {// 未开始条件对比
                    if (course.getIsRepeat() == 1) {
                        status = 1;// 课程表还未到上课时间(可点开编辑状态)
                    }
                }
            }
        }

        return status;
    }

    /**
     * Removes earlier course blocks, then places one block per course over the grid. A block
     * starts at row classIndex - 1 and spans getClassNum rows in column getDayInWeek - 1;
     * getDayInWeek must be 1 to 7 because it indexes dates. The 2 px insets keep blocks inside the
     * grid lines: day 3, period 2, two periods, selected column, width 196, extra 60 and row
     * height 140 give left 394, top 142, width 254 and height 278.
     */
    private void addCourseViews() {
        removeCourseViews();
        Calendar cal = Calendar.getInstance();
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {

                final com.gartenix.business.model.Class course = courses.get(i);
                /** 是否为添加课程 */
                if (course.getId() == Integer.MAX_VALUE) {
                    // Placeholder entries carry no date of their own, so they take their column's
                    // date before the status check.
                    course.setDayTime(dates[course.getDayInWeek() - 1]);
                }
                int classIndex = course.getClassIndex();// （course.getClassIndex ） 第 x 节 ，代表课要从第 x 格开始显示
                int dayOfWeek = course.getDayInWeek();// 周 x
                int status = getCourseStatus(course, cal);
                int extraMargin = 0;
                int itemWidth = dayColumnWidth;
                // This is the same rule as buildGrid: equality with dayOfWeek - 1 is handled
                // first, so the else branch shifts only the columns to the right of the selected
                // one.
                if (selectedIndex == dayOfWeek - 1) {
                    itemWidth = dayColumnWidth + selectedExtraWidth;
                } else if (selectedIndex >= 0 && selectedIndex < dayOfWeek) {
                    extraMargin = selectedExtraWidth;
                }
                LinearLayout courseItem = new LinearLayout(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth -2 ,
                        course.getClassNum() * rowHeight -2);
                params.setMargins((dayOfWeek - 1) * dayColumnWidth + extraMargin +2, (classIndex - 1) * rowHeight +2, 0, 0);
                courseItem.setOrientation(LinearLayout.VERTICAL);
                courseItem.setLayoutParams(params);
                courseItem.setPadding(cellPadding, cellPadding, cellPadding,
                        cellPadding);
                courseItem.setGravity(Gravity.CENTER);
                courseItem.setBackgroundResource(BACKGROUND_RES_IDS[status]);
                if (course.getId() == Integer.MAX_VALUE) {
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(R.drawable.curriculum_btn_add);
                    courseItem.addView(image);
                } else {
                    TextView courseNameView = new TextView(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    courseNameView.setText(course.getSubjectName());
                    courseNameView.setTextColor(TEXT_COLORS[status]);
                    courseNameView.setGravity(Gravity.CENTER);
                    courseNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    courseNameView.setEllipsize(TextUtils.TruncateAt.END);
                    courseNameView.setMaxLines(4);
                    courseNameView.setLayoutParams(lp);
                    courseItem.addView(courseNameView);
                    // Only the widened selected column gets the classroom line.
                    if (selectedIndex == dayOfWeek - 1) {
                        TextView classroomView = new TextView(getContext());
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        classroomView.setText("@" + course.getClassroom());
                        classroomView.setTextColor(TEXT_COLORS[status]);
                        classroomView.setGravity(Gravity.CENTER);
                        classroomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                        classroomView.setEllipsize(TextUtils.TruncateAt.END);
                        classroomView.setMaxLines(3);
                        classroomView.setLayoutParams(lp2);
                        courseItem.addView(classroomView);
                    }
                }
                courseItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseItemClickListener != null) {
                            // The clicked column's date is written into the course object before
                            // the listener runs, so it matches the week shown at click time.
                            course.setDayTime(dates[course.getDayInWeek() - 1]);
                            courseItemClickListener.onCourseItemClick(v, course,courseContainer);
                        }
                    }
                });
                courseViews.add(courseItem);
                courseContainer.addView(courseItem);
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the default locale into epoch milliseconds; null,
     * empty or unparseable input yields 0.
     */
    private long parseMillis(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                Date date = sdf.parse(dateStr);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }


    /**
     * 移除所有课程视图
     */
    private void removeCourseViews() {
        if (courseViews == null || courseViews.isEmpty()) {
            return;
        }
        // Walks backwards so that removing entry i never shifts the indices still to be visited.
        for (int i = courseViews.size() - 1; i >= 0; i--) {
            courseContainer.removeView(courseViews.get(i));
            courseViews.remove(i);
        }
    }




    private void addPeriodLabels(LinearLayout period) {
        LinearLayout.LayoutParams periodCellParams = new LinearLayout.LayoutParams(
                timeColumnWidth, rowHeight);
        // Each period is a 1 px separator plus a label of rowHeight - 1, so the labels stay
        // aligned with the grid rows.
        periodCellParams.height=rowHeight -1 ;
        for (int i = 0; i < totalPeriods; i++) {
            TextView periodView = new TextView(getContext());
            periodView.setLayoutParams(periodCellParams);
            // Labels start at 1.
            periodView.setText(""+ (i + 1) );
            periodView.setGravity(Gravity.CENTER);
            periodView.setTextColor(Color.GRAY);
            View separator=new View(getContext());
            FrameLayout.LayoutParams separatorParams= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,1);
            separator.setLayoutParams(separatorParams);
            separator.setBackgroundColor(getResources().getColor(R.color.gray));
            period.addView(separator);
            period.addView(periodView);
        }
    }


    private void buildHeader() {
        createHeaderView();
        buildWeekdayViews();
    }
    /**
     * 点击
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Passes every event on to the default dispatch unchanged.
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns the offset in days from today to this week's Monday, treating Sunday as the last day
     * of the week: Wednesday (DAY_OF_WEEK 4) gives -2 and Sunday gives -6.
     */
    private int getMondayPlus() {

        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            return -6;
        } else {
            return 2 - dayOfWeek;
        }
    }

    /**
     * Fills dates with the days starting at this week's Monday and sets selectedIndex where
     * selectedDate falls.
     */
    private String[] getOneWeekDatesOfMonth() {
        Calendar cal = Calendar.getInstance();
        int index = DAY_OF_WEEK_ORDER[cal.get(Calendar.DAY_OF_WEEK) - 1];
        // Setting DAY_OF_WEEK to Monday stays inside the calendar's current week. On a Sunday the
        // index is 7, so the calendar first steps back one week; in a locale whose weeks start on
        // Sunday this yields the Monday six days earlier rather than the next day.
        if (index != 7) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            cal.add(Calendar.WEEK_OF_MONTH, -1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        for (int i = 0; i < totalDays; i++) {
            // Each day is formatted before the calendar advances, so dates[0] is the Monday.
            dates[i] = DateUtils.formatCalendar(cal, "yyyy-MM-dd");
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (dates[i].equals(DateUtils.formatDate(selectedDate, "yyyy-MM-dd"))) {
                selectedIndex = i;
            }
        }
        return dates;
    }

    /**
     * 按相对今天偏移的天数切换显示的周
     *
     * @param offset 偏移天数
     */
    public void shiftWeek(int offset) {
        // Negative offsets move back |offset| days. A day-of-month below 1 relies on lenient Calendar
        // to roll into earlier months.
        int days=Math.abs(offset);
        // Starts from today, not from the shown week, so offset is absolute: 7 on a Wednesday
        // shows next week, and 0 shows the current one.
        Calendar cal = Calendar.getInstance();
        if (offset>0){
            cal.add(Calendar.DAY_OF_MONTH, days);
        } else{
            cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)-days);
        }

        // Same Monday search as getOneWeekDatesOfMonth.
        int index = DAY_OF_WEEK_ORDER[cal.get(Calendar.DAY_OF_WEEK) - 1];
        if (index != 7) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            cal.add(Calendar.WEEK_OF_MONTH, -1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        // selectedIndex moves only if selectedDate falls in the new week; otherwise it keeps its
        // old column.
        for (int k = 0; k < totalDays; k++) {
            dates[k] = DateUtils.formatCalendar(cal, "yyyy-MM-dd");
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (dates[k].equals(DateUtils.formatDate(selectedDate, "yyyy-MM-dd"))) {
                selectedIndex = k;
            }
        }
        // 移除之前的星期视图
        for (LinearLayout l : weekdayViews) {
            removeView(l);
        }
        buildWeekdayViews();
    }

    /**
     * Creates the empty top-left corner above the period column; its fixed id lets the body sit
     * BELOW it and the first weekday cell sit RIGHT_OF it.
     */
    private void createHeaderView() {
        headerView = new TextView(getContext());
        headerView.setId(HEADER_VIEW_ID);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                timeColumnWidth, weekHeaderHeight);
        headerView.setBackgroundColor(Color.WHITE);
        headerView.setTextColor(TEXT_COLORS[4]);
        headerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        headerView.setPadding(linePadding, cellPadding, linePadding,
                cellPadding);
        headerView.setLayoutParams(layoutParams);

        addView(headerView);
    }

    /**
     * Builds one header cell per day, showing the weekday name and the MM-dd part of its date,
     * chained from left to right.
     */
    private void buildWeekdayViews() {
        int selectedLineHeight = DensityUtil.dp2px(getContext(), 4);
        weekdayViews.clear();
        for (int i = 0; i < totalDays; i++) {
            final LinearLayout headerCell = new LinearLayout(getContext());
            headerCell.setOrientation(LinearLayout.VERTICAL);
            // Ids from 3 upward let each cell sit RIGHT_OF the one before it; they must not clash
            // with HEADER_VIEW_ID.
            headerCell.setId(i + 3);
            int colWidth = dayColumnWidth;
            if (selectedIndex == i) {
                colWidth += selectedExtraWidth;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    colWidth, weekHeaderHeight);
            if (i == 0) {
                params.addRule(RelativeLayout.RIGHT_OF, headerView.getId());
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, i +3 - 1);
            }
            headerCell.setBackgroundColor(Color.WHITE);
            headerCell.setLayoutParams(params);

            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            TextView dayView = new TextView(getContext());
            dayView.setLayoutParams(dayParams);
            dayView.setText(weekdayNames[i]);
            dayView.setSingleLine(true);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(cellPadding,
                    cellPadding * 2,
                    cellPadding,
                    0);
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            TextView dateView = new TextView(getContext());
            // Drops the first five characters, the year and its dash, leaving MM-dd.
            dateView.setText(dates[i].substring(5, dates[i].length()));
            dateView.setLayoutParams(dateParams);
            dateView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dateView.setPadding(cellPadding, 0, cellPadding,
                    0);
            dateView.setSingleLine(true);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            headerCell.addView(dayView);
            headerCell.addView(dateView);
            // The selected cell gets a 4 dp green underline and green text, matching its widened
            // grid column.
            if (selectedIndex == i) {
                LinearLayout.LayoutParams selectedLineParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, selectedLineHeight);
                View selectedLine = new View(getContext());
                selectedLine.setLayoutParams(selectedLineParams);
                selectedLine.setBackgroundColor(getResources().getColor(R.color.main_green));
                headerCell.addView(selectedLine);
                dayView.setTextColor(getResources().getColor(R.color.green_main_text));
                dateView.setTextColor(getResources().getColor(R.color.green_main_text));
            } else {
                dayView.setTextColor( getResources().getColor(R.color.text_gray));
                dateView.setTextColor(getResources().getColor(R.color.text_gray));
            }
            addView(headerCell);
            final int index = i;
            headerCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a header cell selects that day; setSelectDate rebuilds the header,
                    // grid and course blocks around it.
                    selectedIndex = index;
                    Date parseDate = DateUtils.parseDate(dates[index], "yyyy-MM-dd");
                    setSelectDate(parseDate);
                }
            });
            weekdayViews.add(headerCell);
        }
    }

    /**
     * 点击课程事件
     */
    public interface OnCourseItemClickListener {
        void onCourseItemClick(View v, com.gartenix.business.model.Class course, FrameLayout courseContainer);
    }

    /**
     * 点击空白事件
     */
    public interface OnEmptyItemClickListener {
        void onEmptyItemClick(int row,int col);
    }

    /**
     * Changes the number of period rows and rebuilds the whole table, which also recomputes
     * rowHeight.
     */
    public void setTotalJC(int totalJC) {
        this.totalPeriods = totalJC;
        reloadViews();
    }

    /**
     * Changes the number of day columns and rebuilds the whole table.
     */
    public void setTotalDay(int totalDay) {
        this.totalDays = totalDay;
        reloadViews();
    }

    /**
     * Full rebuild: initialize recomputes sizes and returns to the current week with today
     * selected. Header, grid and course blocks are then built in that order, because the course
     * blocks need the new container.
     */
    private void reloadViews() {
        removeAllViews();
        initialize(getContext());
        buildLayout();
        addCourseViews();
    }
}
