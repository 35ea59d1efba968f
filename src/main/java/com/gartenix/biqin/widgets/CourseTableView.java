/*
 * Builds a weekly timetable out of plain views. Across the top are a title box and one header per
 * weekday showing its name and month-day. Below them is a vertical scroll holding a period-number
 * column beside a FrameLayout grid, where every cell, line and course block is placed by pixel
 * margins from computed column and row sizes. The constructor reads the day and period counts,
 * fills the shown week's dates from Monday, computes sizes from the screen and builds the headers
 * before the body, because the body and the first header anchor to the title view's id. setCourses
 * and setSelectClasses redraw the course blocks, colouring each by its date and times against now,
 * the edit flag and the selection, while shiftWeek rebuilds only the weekday headers and
 * setTotalJC or setTotalDay rebuild everything.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartenix.biqin.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.DensityUtil;
import unnamed.StyleableIds;

public class CourseTableView extends RelativeLayout {
    private TextView titleView;
    /**
     * Header labels indexed by column; there are seven entries, so createWeekdayViews needs
     * totalDay of at most seven.
     */
    private String[] weekdayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Fixed id so the scroll body (BELOW) and the first weekday header (RIGHT_OF) can anchor to
     * the title box; weekday headers use ids from 3 upward.
     */
    private static final int TITLE_VIEW_ID = 555;

    /**
     * Pixel sizes set by computeSizes: header height, width of the title box and of the
     * period-label column, width of each day column, and height of each period row.
     */
    private int headerHeight;
    private int headerWidth;
    private int columnWidth;

    private int rowHeight;

    /**
     * 2dp and 1dp converted to pixels by initMetrics.
     */
    private int cellPadding;
    private int smallPadding;

    /**
     * drawCourses iterates this list, so it must be set through setCourses before anything that
     * redraws (setSelectClasses, setTotalJC, setTotalDay).
     */
    private List<com.gartenix.business.model.Class> courses;
    /**
     * Holds the empty cells, grid lines and course blocks, each placed by its left and top
     * margins.
     */
    private FrameLayout courseGrid;

    /**
     * Written only by getCurrentMonday.
     */
    private Date currentMonday;


    /**
     * Used only in computeSizes, where columnWidth = screenWidth * 2 / (3 * 3 + 2), which is two
     * elevenths of the screen width.
     */
    private static final int DEFAULT_SPAN = 3;

    /**
     * Course ids mapped to stored courses; a drawn course whose id, cast to int, is present gets
     * type 4 or 5, chosen by the stored entry's repeat flag rather than the drawn course's.
     */
    private SparseArray<com.gartenix.business.model.Class> selectedClasses;

    /**
     * Indexed by the colour type from drawCourses: 0 non-repeating and not over (or over while
     * editable), 1 the same but repeating, 2 in progress, 3 over while not editable, 4 selected
     * repeating, 5 selected non-repeating.
     */
    private final static int[] COURSE_BACKGROUNDS = {
            R.drawable.common_img_course_not_on,
            R.drawable.common_img_turn_page_green,
            R.drawable.common_img_course_on,
            R.drawable.my_img_course_over,
            R.drawable.my_img_turn_page_gray,
            R.drawable.my_img_course_ask_for_leave
    };

    private boolean editable;


    /**
     * Changes only how past courses are coloured, and only on the next drawCourses; this setter
     * does not redraw.
     */
    public void setEdit(boolean value) {
        this.editable = value;
    }

    public CourseTableView(Context context) {
        this(context, null);
    }

    public CourseTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read when a block is tapped, so it can be set after the views are built.
     */
    private OnCourseItemClickListener courseItemListener;

    public void setOnCourseItemClickListener(OnCourseItemClickListener listener) {
        this.courseItemListener = listener;
    }

    /**
     * Read when a cell is tapped, so it can be set after the grid is built.
     */
    private OnEmptyItemClickListener emptyItemListener;


    public void setOnEmptyItemClickListener(OnEmptyItemClickListener listener) {
        this.emptyItemListener = listener;
    }

    public CourseTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attribute 0 is the day count (default 7) and 1 the period count (default 13);
        // they replace the field defaults, which are already set when this body runs.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleable.CourseTable, defStyleAttr, 0);
        totalDay = a.getInt(0, 7);
        totalJC = a.getInt(1, 13);
        titles = new ArrayList<LinearLayout>();
        // dates is sized once here; initMetrics and shiftWeek write totalDay entries into it.
        dates = new String[totalDay];
        a.recycle();
        // Dates must be filled before buildViews, because the weekday headers read dates[i].
        initMetrics(context);
        buildViews();
    }

    private void initMetrics(Context context) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        cellPadding = DensityUtils.dp2px(context, 2);
        smallPadding = DensityUtils.dp2px(context, 1);
        // Fills dates with the shown week, Monday first.
        getOneWeekDatesOfMonth();
    }


    /**
     * 创建控件
     */
    private void buildViews() {
        // Order matters: the body uses the computed sizes and anchors BELOW the title view, which
        // createHeaderViews creates and gives its id.
        computeSizes();
        createHeaderViews();
        createBody();
    }


    /**
     * Keeps the given list itself and redraws all blocks, so later changes to that list appear on
     * the next redraw.
     */
    public void setCourses(List<com.gartenix.business.model.Class> courses) {
        this.courses = courses;
        drawCourses();
    }

    /**
     * Redraws with the new selection; null turns the selection colours off.
     */
    public void setSelectClasses(SparseArray<com.gartenix.business.model.Class> selectedClasses) {
        this.selectedClasses = selectedClasses;
        drawCourses();
    }

    private void createBody() {
        ScrollView body = new ScrollView(getContext());
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The title box and weekday headers share headerHeight, so the scroll area starts right
        // under the whole header row.
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        body.setLayoutParams(lp);
        //去掉滑动条
        body.setVerticalScrollBarEnabled(false);
        // Default horizontal orientation: the period-label column of headerWidth on the left, the
        // course grid filling the rest.
        LinearLayout sContent = new LinearLayout(getContext());
        ViewGroup.LayoutParams lp0 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout main = new LinearLayout(getContext());
        main.setLayoutParams(new LinearLayout.LayoutParams(headerWidth, LayoutParams.WRAP_CONTENT));
        main.setOrientation(LinearLayout.VERTICAL);
        addPeriodLabels(main);
        sContent.addView(main);
        courseGrid = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        courseGrid.setLayoutParams(lp1);

        addCellsAndLines();
        sContent.addView(courseGrid);
        body.addView(sContent);
        addView(body);
    }


    private void addCellsAndLines() {

        // Walks the grid row by row: with 7 days, i = 15 gives row 2 and column 1, a cell at left
        // columnWidth and top 2 * rowHeight.
        for (int i = 0; i < totalDay * totalJC; i++) {
            final int row = i / totalDay;
            final int column = i % totalDay;
            FrameLayout cell = new FrameLayout(getContext());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    columnWidth, rowHeight);
            lp.setMargins(columnWidth * column, rowHeight * row, 0, 0);
            cell.setLayoutParams(lp);

            //竖直分隔线
            if (row == 0 && column < totalDay) {
                // One full-height vertical line per column at its left edge, drawn while handling
                // the first row.
                FrameLayout.LayoutParams columnLineParams = new FrameLayout.LayoutParams(1,
                        LayoutParams.MATCH_PARENT);
                View columnLine = new View(getContext());
                columnLine.setLayoutParams(columnLineParams);
                columnLine.setBackgroundColor(getResources().getColor(
                        R.color.gray));
                columnLineParams.setMargins(columnWidth * column, 0, 0, 0);
                courseGrid.addView(columnLine);
            }
            //水平分隔线
            if (column == 0 && row < totalJC) {
                // One full-width horizontal line per row at its top edge, drawn while handling the
                // first column.
                View rowLine = new View(getContext());
                FrameLayout.LayoutParams rowLineParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 1);
                rowLine.setLayoutParams(rowLineParams);
                rowLine
                        .setBackgroundColor(getResources().getColor(R.color.gray));
                rowLineParams.setMargins(0, rowHeight * row, 0, 0);
                courseGrid.addView(rowLine);
            }

            // 无课时空白格子点击
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptyItemListener != null) {
                        emptyItemListener.onEmptyItemClick(row, column);
                    }
                }
            });
            // Cells report zero-based row and column on tap; course blocks are added to the grid
            // later, so they sit above the cells they cover and take those taps.
            courseGrid.addView(cell);
        }
    }

    /**
     * Removes the previous blocks, picks a colour type for each course from its date and times
     * against now, then adds a block spanning its periods.
     */
    private void drawCourses() {
        clearCourseViews();
        Calendar currentDate = Calendar.getInstance();
        for (final com.gartenix.business.model.Class c : courses) {
            Calendar courseDate = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // On a parse failure courseDate keeps the current time, so the course is treated
                // as falling today.
                courseDate.setTime(sdf.parse(c.getDayTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // classIndex is the one-based first period, dayInWeek is one-based with 1 as the
            // Monday column, and classNum is how many periods the block spans.
            int jc = c.getClassIndex();
            int weekday = c.getDayInWeek() - 1;
            int span = c.getClassNum();

            int currentDateday = currentDate.get(Calendar.DAY_OF_YEAR);
            int courseDateDay = courseDate.get(Calendar.DAY_OF_YEAR);
            int currentYear = currentDate.get(Calendar.YEAR);
            int courseDateYear = courseDate.get(Calendar.YEAR);
            int colorType = 0;//默认有课
            // Past courses (earlier year, earlier day this year, or today after the end time) get
            // type 3 unless editable; editable past courses and upcoming ones get 1 when isRepeat
            // is 1, else 0.
            if (currentYear > courseDateYear) {
                if (!editable){
                    colorType = 3;
                }else{
                    if (c.getIsRepeat() == 1){
                        colorType = 1;
                    }else{
                        colorType = 0;
                    }
                }
            } else if (currentYear < courseDateYear) {
                //默认是有课的颜色
                if (c.getIsRepeat() == 1) {
                    colorType = 1;
                } else {
                    colorType = 0;
                }
            } else {
                if (currentDateday > courseDateDay) {
                    if (!editable){
                        colorType = 3;
                    }else{
                        if (c.getIsRepeat() == 1){
                            colorType = 1;
                        }else{
                            colorType = 0;
                        }
                    }
                } else if (currentDateday < courseDateDay) {
                    //默认是有课的颜色
                    if (c.getIsRepeat() == 1) {
                        colorType = 1;
                    } else {
                        colorType = 0;
                    }
                } else {
                    // Same day: an empty or unparsable end time parses to 0, so the course counts
                    // as over; from start to end inclusive it is in progress (type 2) whether
                    // editable or not.
                    String clsStartTime = c.getStartTime();
                    String clsEndTime = c.getEndTime();
                    long nowTimeMills = System.currentTimeMillis();
                    long clsStartTimeMills = parseTimeMillis(clsStartTime);
                    if (nowTimeMills > parseTimeMillis(clsEndTime)) {
                        if (!editable){
                            colorType = 3;
                        }else{
                            if (c.getIsRepeat() == 1){
                                colorType = 1;
                            }else{
                                colorType = 0;
                            }
                        }
                    } else if (nowTimeMills >= clsStartTimeMills) {//正在上课
                        colorType = 2;
                    } else {//上课未开始
                        if (c.getIsRepeat() == 1) {
                            colorType = 1;
                        } else {
                            colorType = 0;
                        }
                    }
                }
            }
            // Selection overrides every colour chosen above.
            if (selectedClasses != null){
                com.gartenix.business.model.Class store = selectedClasses.get((int) c.getId());
                if (store != null){
                    if (store.getIsRepeat() == 1){
                        colorType = 4;
                    }else{
                        colorType = 5;
                    }
                }
            }


            FrameLayout courseLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    columnWidth, rowHeight * span);
            // Example: dayInWeek 2, classIndex 3, classNum 2 give left margin columnWidth, top 2 *
            // rowHeight and height 2 * rowHeight, covering periods 3 and 4 of the second column.
            containerParams.setMargins(columnWidth * weekday, (jc - 1) * rowHeight, 0, 0);
            courseLayout.setLayoutParams(containerParams);
            courseLayout.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);

            final TextView course1 = new TextView(getContext());
            FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            course1.setText(c.getSubjectName());
            course1.setBackgroundResource(COURSE_BACKGROUNDS[colorType]);
            // Only type 3 gets gray text; all other types use white.
            if (colorType == 3) {
                course1.setTextColor(0xFF676767);
            } else {
                course1.setTextColor(Color.WHITE);
            }
            course1.setGravity(Gravity.CENTER);
            course1.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            course1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            course1.setEllipsize(TextUtils.TruncateAt.END);
            course1.setLines(7);
            course1.setLayoutParams(cParams);
            course1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (courseItemListener != null) {
                        // Overwrites the course's dayTime with the date of its weekday in the week
                        // shown now, which shiftWeek may have changed since drawing.
                        c.setDayTime(dates[c.getDayInWeek() - 1]);
                        courseItemListener.onCourseItemClick(((TextView) v), c,
                                courseGrid);
                    }
                }
            });
            courseLayout.addView(course1);
            // Tracked so the next redraw removes exactly these blocks and leaves cells and lines.
            courseViews.add(courseLayout);
            courseGrid.addView(courseLayout);
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default locale; null, empty or unparsable input returns 0.
     */
    private long parseTimeMillis(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (!TextUtils.isEmpty(time)) {
            try {
                Date date = format.parse(time);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    private List<View> courseViews = new ArrayList<View>();

    /**
     * Removes from the end so indices stay valid; the list is emptied even when refresh has
     * replaced the grid and removeView has nothing to remove.
     */
    private void clearCourseViews() {
        if (courseViews != null && !courseViews.isEmpty()) {
            for (int i = courseViews.size() - 1; i >= 0; i--) {
                courseGrid.removeView(courseViews.get(i));
                courseViews.remove(i);
            }
        }
    }

    /**
     * Row and column counts; the constructor's styled attributes and the two setters replace these
     * defaults.
     */
    private int totalJC = 13;
    private int totalDay = 7;

    private void addPeriodLabels(LinearLayout main) {
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(headerWidth, rowHeight);
        // Each label is one pixel shorter than a row and follows a one-pixel separator, so each
        // pair equals rowHeight and the numbers line up with the grid rows.
        tParams.height = rowHeight - 1;
        for (int i = 0; i < totalJC; i++) {
            TextView periodLabel = new TextView(getContext());
            periodLabel.setLayoutParams(tParams);
            // One-based period numbers.
            periodLabel.setText((i + 1) + "");
            periodLabel.setGravity(Gravity.CENTER);
            periodLabel.setTextColor(Color.GRAY);
            View separator = new View(getContext());
            separator.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            separator.setBackgroundColor(getResources().getColor(
                    R.color.gray));
            main.addView(separator);
            main.addView(periodLabel);
        }
    }

    private void createHeaderViews() {
        createTitleView();
        createWeekdayViews();
    }

    /**
     * Uses the whole display, not the view's size. Example: 1080 x 1920 px with 13 periods gives
     * headerHeight 120, columnWidth 2160 / 11 = 196, headerWidth 98 and rowHeight 1800 / 13 = 138
     * plus 1dp in pixels.
     */
    private void computeSizes() {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        headerHeight = (screenWidth) / 9;
        columnWidth = screenWidth * 2 / (DEFAULT_SPAN * 3 + 2);
        rowHeight = (screenHeight - headerHeight) / totalJC + DensityUtils.dp2px(getContext(), 1);
        headerWidth = columnWidth / 2;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取当前日期与本周一相差的天数<br>
     *
     * @return 当前日期与本周一相差的天数
     */
    private int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        // Sunday is 1, so Sunday goes back six days; other days return 2 minus the day, for
        // example Wednesday (4) gives -2.
        if (dayOfWeek == 1) {
            return -6;
        } else {
            return 2 - dayOfWeek;
        }
    }

    /**
     * Moves today by getMondayPlus, stores that Monday in currentMonday and returns it in the
     * default locale's date format.
     */
    public String getCurrentMonday() {
        int mondayPlus = this.getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(Calendar.DATE, mondayPlus);

        currentMonday = currentDate.getTime();
        DateFormat df = DateFormat.getDateInstance();
        return df.format(currentMonday);
    }

    /**
     * Maps DAY_OF_WEEK - 1 (0 for Sunday) to a weekday number with Monday 1 and Sunday 7.
     */
    private static int[] WEEK_DAY_INDEX = {7, 1, 2, 3, 4, 5, 6};

    private String[] dates;

    private String[] getOneWeekDatesOfMonth() {
        Calendar calendar = Calendar.getInstance();
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        weekIndex = WEEK_DAY_INDEX[weekIndex];
        // On Sunday it first steps back one week, then sets Monday; other days set Monday directly
        // within the calendar's current week. Then totalDay consecutive dates go into dates.
        if (weekIndex != 7) {
            calendar.set(Calendar.DAY_OF_WEEK, 2);
        } else {
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            calendar.set(Calendar.DAY_OF_WEEK, 2);
        }
        for (int i = 0; i < totalDay; i++) {
            String date = DateUtils.format(calendar, "yyyy-MM-dd");
            dates[i] = date;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Uses the same Monday lookup as getOneWeekDatesOfMonth on the moved day; direction 0 keeps
     * today's week.
     */
    public void shiftWeek(int direction) {
        int offset = Math.abs(direction);
        Calendar calendar = Calendar.getInstance();
        // The offset is in days from today, not from the shown week. Positive values move forward.
        // Any other value moves back by its absolute value, for example -7 shows the previous
        // week.
        if (direction > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, offset);
        } else {
            // A day below 1 rolls into the previous month on the lenient calendar: day 3 minus 7
            // gives -4, which resolves to four days before that month's last day.
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.get(Calendar.DAY_OF_MONTH) - offset);
        }
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        weekIndex = WEEK_DAY_INDEX[weekIndex];
        if (weekIndex != 7) {
            calendar.set(Calendar.DAY_OF_WEEK, 2);
        } else {
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            calendar.set(Calendar.DAY_OF_WEEK, 2);
        }
        for (int i = 0; i < totalDay; i++) {
            String date = DateUtils.format(calendar, "yyyy-MM-dd");
            dates[i] = date;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Resets the backgrounds of the existing headers and removes them before new header views
        // are built for the shifted dates.
        for (LinearLayout titleLayout : titles) {
            titleLayout.setBackgroundColor(Color.WHITE);
            removeView(titleLayout);
        }
        // createWeekdayViews clears titles before refilling it. Blocks are not redrawn here, but
        // their tap handlers read dates, so taps report the new week's dates.
        createWeekdayViews();
    }


    /**
     * Top-left corner box as wide as the period-label column below it; no text is set here.
     */
    private void createTitleView() {
        titleView = new TextView(getContext());
        titleView.setId(TITLE_VIEW_ID);
        LayoutParams lParams = new LayoutParams(headerWidth, headerHeight);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setPadding(smallPadding, cellPadding, smallPadding, cellPadding);
        titleView.setLayoutParams(lParams);
        addView(titleView);
    }


    private List<LinearLayout> titles;

    private void createWeekdayViews() {
        DensityUtil.dp2px(getContext(), 4);
        titles.clear();
        for (int i = 0; i < totalDay; i++) {
            LinearLayout titleLayout = new LinearLayout(getContext());
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            // Ids start at 3, and each header after the first is RIGHT_OF the id one less, the
            // previous header, so the headers chain rightward from the title box.
            titleLayout.setId(i + 3);
            LayoutParams lParams = new LayoutParams(columnWidth, headerHeight);
            if (i == 0) {
                lParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
            } else {

                lParams.addRule(RelativeLayout.RIGHT_OF, titleLayout.getId() - 1);
            }
            titleLayout.setBackgroundColor(Color.WHITE);
            titleLayout.setLayoutParams(lParams);
            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            TextView title = new TextView(getContext());
            title.setLayoutParams(tParams);
            title.setText(weekdayNames[i]);
            title.setSingleLine(true);
            title.setGravity(Gravity.CENTER);
            title.setPadding(cellPadding, cellPadding * 2, cellPadding, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            TextView dateText = new TextView(getContext());
            // Drops the first five characters of a yyyy-MM-dd value, leaving MM-dd.
            dateText.setText(dates[i].substring(5, dates[i].length()));
            dateText.setLayoutParams(dateParams);
            dateText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dateText.setPadding(cellPadding, 0, cellPadding, 0);
            dateText.setSingleLine(true);
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            titleLayout.addView(title);
            titleLayout.addView(dateText);

            // Also tracked in titles so shiftWeek can remove it.
            addView(titleLayout);
            titles.add(titleLayout);
        }
    }


    /**
     * Width of the default display in pixels, from its metrics; getScreenHeight reads the height
     * the same way.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Gets the tapped TextView, the course with its dayTime set to the shown week's date, and the
     * grid.
     */
    public interface OnCourseItemClickListener {
        void onCourseItemClick(TextView courseView, com.gartenix.business.model.Class course, FrameLayout coursesGrid);
    }

    /**
     * Zero-based period row and day column of the tapped empty cell.
     */
    public interface OnEmptyItemClickListener {
        void onEmptyItemClick(int row, int col);
    }

    /**
     * Rebuilds everything and redraws, so a course list must already be set.
     */
    public void setTotalJC(int jc) {
        this.totalJC = jc;
        refresh();
    }

    public void setTotalDay(int day) {
        this.totalDay = day;
        refresh();
    }

    /**
     * Removes all children, recomputes dates and sizes, rebuilds headers and body, then draws the
     * courses into the new grid; the selection and edit flag are kept.
     */
    private void refresh() {
        removeAllViews();
        initMetrics(getContext());
        buildViews();
        drawCourses();
    }

}
