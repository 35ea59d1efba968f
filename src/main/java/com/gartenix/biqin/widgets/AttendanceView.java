/*
 * Draws a horizontally scrollable bar chart of attendance percentages, with one rounded bar per
 * item, its percentage above it and a period label below it. init fixes sizes through dp2px, sets
 * up colors and paints, and gives the view a default height. setData stores the items, names each
 * one by date relative to now according to the mode, widens the view through setHeight and
 * redraws. Once per view, it also scrolls the grandparent, cast to CustomHorizontalScrollView, to
 * the current period. onDraw rebuilds barRects on each pass, and onTouchEvent hit-tests taps
 * against them to move selectedIndex, which picks the highlight color.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Item;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.DateUtils;
import unnamed.DensityUtil;

public class AttendanceView extends View {

    /**
     * Values for setData's mode argument; any other value gives every item an empty label.
     */
    public static final int TYPE_DAY = 1;//按天
    public static final int TYPE_WEEK = TYPE_DAY + 1;//按周
    public static final int TYPE_MONTH = TYPE_DAY + 2;//按月

    private List<Item> items;
    private float density;//屏幕缩放密度
    private Paint barPaint;//柱形图画笔
    private Paint textPaint;//文字画笔
    private Paint gridPaint;//参考线画笔
    private Paint baselinePaint;//底部基准线画笔

    private int selectedColor;//选中项文字颜色
    private int normalBarColor;//柱形图颜色
    private int textColor;//文字颜色
    private int labelColor;//标签颜色

    /**
     * Percentage at which onDraw draws the dashed guide line, on the same 0 to 100 scale as each
     * item's attendance.
     */
    private float maxRate;//参考线对应的百分比

    /**
     * Item count times columnWidth plus both side margins, raised to at least the screen width; it
     * is also the length of the guide and base lines.
     */
    private int totalWidth;//柱形图总宽度
    /**
     * Index whose bar and label use selectedColor; setData points it at the current period and
     * taps move it.
     */
    private int selectedIndex;//最后一个选中的位置

    private int topMargin;//实际整个表格的上边距
    private int bottomMargin;//实际整个表格的底部边距
    private int leftMargin;//实际整个表格的左边距
    private int rightMargin;//实际整个表格的右边距
    private int topPadding;//顶部额外间距
    private int cornerRadius; //边角半径

    private int columnWidth;//一个柱形的占位间距
    private int labelTextSize;//标签文字大小
    private int barWidth;//圆角正方形宽度

    /**
     * Rebuilt on each onDraw, so index i is the bar of item i as last drawn; onTouchEvent
     * hit-tests against these rectangles.
     */
    private List<RectF> barRects = new ArrayList<>();//柱形图矩形区域集合
    private long pressTime;//记录按下的时间

    /**
     * True until setData has scheduled its single automatic scroll.
     */
    private boolean pendingScroll = true;
    /**
     * Index of the item for the current day, week or month, used as the scroll target in setData.
     */
    private int todayIndex;
    private int yesterdayIndex;
    private int mode;
    /**
     * Height in pixels applied by setHeight; init sets it to two fifths of the screen height and
     * setData reapplies it after the items change.
     */
    private int calculationHeight;

    public AttendanceView(Context context) {
        super(context);
        init(context);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttendanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Width follows the item count. Example: at density 2, columnWidth is 100 px and the margins
     * are 30 and 20 px, so 10 items give 1050 px, which becomes 1080 on a 1080 px wide screen.
     */
    public void setHeight(int height) {
        calculationHeight = height;
        // init calls this before any data exists, so the width is then just the margins, raised to
        // the screen width.
        if (items == null) {
            items = new ArrayList<>();
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        totalWidth = items.size() * columnWidth + rightMargin + leftMargin;
        if (totalWidth < DensityUtil.getScreenWidth(getContext())) {
            totalWidth = DensityUtil.getScreenWidth(getContext());
        }
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(totalWidth, height);
        } else {
            layoutParams.width = totalWidth;
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }

    public int getCalculationHeight() {
        return calculationHeight;
    }

    /**
     * Each item's name is overwritten through setName: today, yesterday or MM/dd by day; this
     * month, a month number or a year by month; this week or the week number plus 周 by week.
     */
    public void setData(List<Item> items, final float maxRate, final int mode) {
        this.maxRate = maxRate;
        this.mode = mode;
        this.items = items;
        if (items == null) {
            items = new ArrayList<>();
        }
        Calendar calendar;
        String name;
        for (int i = 0; i < items.size(); i++) {
            String timeStamp = items.get(i).getTimestamp();
            switch (mode) {
                case TYPE_DAY:
                    int day = 0;
                    calendar = DateUtils.parseCalendar(timeStamp, "yyyy-MM-dd");
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    Calendar todayCalendar = Calendar.getInstance();
                    int today = todayCalendar.get(Calendar.DAY_OF_MONTH);
                    // Year, month and day of month are compared, so today and yesterday are judged
                    // by the full date.
                    if (today == day && sameMonth(todayCalendar, calendar)) {
                        todayIndex = i;
                        selectedIndex = todayIndex;
                        name = "今天";
                        break;
                    } else {
                        // Calendar rolls the current date back one day across month and year
                        // boundaries before the yesterday test.
                        todayCalendar.add(Calendar.DAY_OF_MONTH, -1);
                        int yesterday = todayCalendar.get(Calendar.DAY_OF_MONTH);
                        if (yesterday == day && sameMonth(todayCalendar, calendar)) {
                            yesterdayIndex = i;
                            name = "昨天";
                            break;
                        } else {
                            name = DateUtils.formatCalendar(calendar, "MM/dd");
                            break;
                        }
                    }
                case TYPE_MONTH:
                    int month = 0;
                    calendar = DateUtils.parseCalendar(timeStamp, "yyyy-MM");
                    // Calendar.MONTH counts from zero, so the label adds one; January (0) is
                    // labelled with its year plus 年 instead.
                    month = calendar.get(Calendar.MONTH);
                    Calendar currentCal = Calendar.getInstance();
                    if (currentCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                            && currentCal.get(Calendar.MONTH) == month) {
                        todayIndex = i;
                        selectedIndex = todayIndex;
                        name = "本月";
                    } else {
                        if (month == 0) {
                            name = calendar.get(Calendar.YEAR) + "年";
                        } else {
                            name = month + 1 + "月";
                        }
                    }

                    break;
                case TYPE_WEEK:
                    // Week timestamps are compared as text with the current week number from
                    // DateUtils.
                    if (timeStamp.equals(String.valueOf(DateUtils.getCurrentWeek()))) {
                        selectedIndex = i;
                        todayIndex = selectedIndex;
                        name = "本周";
                    } else {
                        name = timeStamp + "周";
                    }
                    break;
                default:
                    name = "";
                    break;
            }
            items.get(i).setName(name);
        }
        // Reapplies the stored height so totalWidth follows the new item count.
        setHeight(calculationHeight);
        invalidate();
        final CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) getParent().getParent();
        if (scrollView != null) {
            if (pendingScroll) {
                // After 300 ms, scrolls so the current period's column starts at the left edge;
                // todayIndex 6 with a 100 px column scrolls to x 600.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int scrollDistance = (todayIndex) * columnWidth;
                        scrollView.scrollTo(scrollDistance, 0);
                    }
                }, 300);
                pendingScroll = false;
            }
        }

    }

    private void init(Context context) {

        topMargin = dp2px(25);
        bottomMargin = dp2px(40);
        leftMargin = dp2px(15);
        rightMargin = dp2px(10);
        columnWidth = dp2px(50);
        barWidth = dp2px(15);
        labelTextSize = dp2px(12);
        // The theme-aware getColor overload exists only from API 23, so older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedColor = getResources().getColor(R.color.green_main_text, getContext().getTheme());//选中项文字颜色
            normalBarColor = getResources().getColor(R.color.gray_pass, getContext().getTheme());//柱形图颜色
            textColor = getResources().getColor(R.color.text_black, getContext().getTheme());//文字颜色
            labelColor = getResources().getColor(R.color.text_gray2, getContext().getTheme());//标签颜色
        } else {
            //选中项文字颜色
            selectedColor = getResources().getColor(R.color.green_main_text);
            //柱形图颜色
            normalBarColor = getResources().getColor(R.color.gray_pass);
            //文字颜色
            textColor = getResources().getColor(R.color.text_black);
            //标签颜色
            labelColor = getResources().getColor(R.color.text_gray2);
        }
        // 初始化画笔和画刷
        barPaint = new Paint();
        barPaint.setColor(0xffaaaaaa);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xffaaaaaa);
        textPaint.setTextSize(labelTextSize);
        textPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(0xff80da37);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp2px(1));

        // Dashes and gaps of 10 px each, with the pattern offset by 1 px.
        DashPathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        gridPaint.setPathEffect(effects);
        baselinePaint = new Paint();
        baselinePaint.setColor(0xffaaaaaa);
        baselinePaint.setStyle(Paint.Style.STROKE);
        baselinePaint.setStrokeWidth(dp2px(1));
        topPadding = DensityUtil.dip2px(getContext(), 16);
        cornerRadius = DensityUtil.dip2px(getContext(), 10);
        // Integer division comes first: a 2000 px tall screen gives 2000 / 5 * 2 = 800 px.
        calculationHeight = context.getResources().getDisplayMetrics().heightPixels / 5 * 2;
        setHeight(calculationHeight);
    }

    // dp转px
    private int dp2px(float dpValue) {
        // Density is read on the first call and cached. It is scaledDensity, so the user's font
        // scale also scales these margins and widths.
        if (density <= 0) {
            density = getResources().getDisplayMetrics().scaledDensity;
        }
        return (int) (density * dpValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items != null) {
            // Pixel span from 0% to 100%: a 100% bar reaches topMargin + topPadding, and a 0% bar
            // reaches the bar bottom.
            int imageHeight = getMeasuredHeight() - bottomMargin - topMargin - topPadding;
            // With maxRate 80 and imageHeight 400, originY is 80 + topMargin; adjustY adds
            // topPadding so the line meets bars of that rate.
            float originY = (100 - maxRate) * imageHeight / 100 + topMargin;
            float adjustY = originY + topPadding;
            // Wider charts get the guide line as consecutive paths of at most 4000 px; width 9000
            // gives 3 pieces spanning 0–4000, 4000–8000 and 8000–9000.
            if (totalWidth > 4000) {
                int pieces = totalWidth / 4000 + 1;
                for (int j = 0; j < pieces; j++) {
                    Path path = new Path();
                    path.moveTo(j * 4000, adjustY);
                    if (j == pieces - 1) {
                        path.lineTo(totalWidth, adjustY);
                    } else {
                        path.lineTo((j + 1) * 4000, adjustY);
                    }
                    canvas.drawPath(path, gridPaint);
                }
            } else {
                Path path = new Path();
                path.moveTo(0, adjustY);
                path.lineTo(totalWidth, adjustY);
                canvas.drawPath(path, gridPaint);
            }
            // The base line sits 10 px below the bar bottoms.
            int baseline = getMeasuredHeight() - bottomMargin + 10;
            canvas.drawLine(0, baseline, totalWidth, baseline, baselinePaint);
            barRects.clear();
            float rate = 0.0f;
            for (int i = 0; i < items.size(); i++) {
                rate = items.get(i).getAttendance();
                // Example: rate 75 with imageHeight 400 puts the top at 100 + topMargin +
                // topPadding.
                float top = (100 - rate) * imageHeight / 100 + topMargin + topPadding;
                // A 0% bar is lifted 3 dp so it still shows as a stub; its percentage text is
                // skipped below.
                if (rate == 0) {
                    top -= dp2px(3.0f);
                }
                float left = leftMargin + columnWidth * i;
                float right = left + barWidth;
                float bottom = getMeasuredHeight() - bottomMargin;
                RectF barRect = new RectF(left, top, right, bottom);
                if (i == selectedIndex) {
                    barPaint.setColor(selectedColor);
                } else {
                    barPaint.setColor(normalBarColor);
                }
                canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);
                barRects.add(barRect);
                String rateLabel = rate + "%";
                Rect rateRect = new Rect();
                textPaint.getTextBounds(rateLabel, 0, rateLabel.length(), rateRect);
                // Centers the text on the bar: bar left plus half the bar width, minus half the
                // text width.
                int rateStart = (int) left + (barWidth >> 1) - (rateRect.width() >> 1);
                textPaint.setColor(textColor);
                //为0时不显示百分比文字
                if (rate != 0) {
                    // The text baseline sits half the text height above the bar top.
                    canvas.drawText(rateLabel, rateStart, top - (rateRect.height() >> 1), textPaint);
                }
                String label = items.get(i).getName();
                Rect labelRect = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), labelRect);
                int startx = (int) left + (barWidth >> 1) - (labelRect.width() >> 1);
                if (i == selectedIndex) {
                    textPaint.setColor(selectedColor);
                } else {
                    textPaint.setColor(labelColor);
                }
                // Shift binds looser than subtraction, so the label sits (bottomMargin - 10 -
                // labelHeight) / 2 above the view bottom; bottomMargin 80 and label height 24 give
                // y = height - 23, below the base line at height - 70.
                canvas.drawText(label,
                        startx,
                        getMeasuredHeight()
                                - (bottomMargin - 10 - labelRect.height() >> 1),
                        textPaint);
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, every event is consumed, so the view keeps getting the UP that follows
        // its DOWN.
        if (this.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a press shorter than 200 ms counts as a tap; the first bar containing
                    // the point becomes selected, and a tap off every bar changes nothing.
                    if (System.currentTimeMillis() - pressTime < 200) {
                        for (int i = 0; i < barRects.size(); i++) {
                            if (isInsideBar(event.getX(), event.getY(), barRects.get(i))) {
                                selectedIndex = i;
                                invalidate();
                                break;
                            }
                        }
                    }
                    break;
                default:
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

    // 两个日期是否在同一年的同一个月
    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    // 点击位置是否在柱形图的矩形区域内
    private boolean isInsideBar(float x, float y, RectF barRect) {
        // The hit area extends 10 px beyond each side of the bar but only over the bar's own
        // height, so label text is not hit.
        return x > barRect.left - 10
                && x < barRect.right + 10
                && y > barRect.top
                && y < barRect.bottom;
    }
}
