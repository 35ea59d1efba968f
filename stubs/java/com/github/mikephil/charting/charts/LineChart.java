/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.charts.LineChart), which no
 * Maven registry serves. Written from the app's callers (unnamed.LineChartHelper): a View that
 * draws the data sets plainly on a Canvas (axes, grid, x labels, lines with circles and values,
 * legend, description), animates them in, pans horizontally when zoomed, and shows the marker
 * view over a tapped point.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A View that draws line data sets on a Canvas: each onDraw works out the y range and the plotting
 * area, then draws the grid, axes, lines with circles and values, the tap highlight, legend,
 * description and marker. The scale and horizontal shift kept in the ViewPortHandler place the
 * points on the x axis; pinches, drags and moveViewToX change them, while animateX and animateY
 * change the phases that set how many points show and how high they rise.
 */
public class LineChart extends View {
    private static final int Y_LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.#");

    private LineData data;
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private String noDataTextDescription;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private MarkerView markerView;
    private Highlight highlight;

    private float phaseX = 1f;
    private float phaseY = 1f;
    private float pendingMoveToX = -1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private float yMin;
    private float yMax;

    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        axisRight.setDrawGridLines(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zooms the x range around the fingers' focus.
                float scale = viewPortHandler.getScaleX();
                // Only the x scale changes here, and it never falls below 1; in MPAndroidChart, a
                // pinch on a chart with scaling enabled can also scale the y axis.
                float newScale = Math.max(1f, scale * detector.getScaleFactor());
                float focus = detector.getFocusX() - content.left;
                float trans = focus - (focus - viewPortHandler.getTransX()) * newScale / scale;
                viewPortHandler.setScaleAndTransX(newScale, trans, content.width() * (newScale - 1f));
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /** Text written in the lower right corner of the chart. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDescriptionColor(int color) {
        this.descriptionColor = color;
        invalidate();
    }

    /** Text written in the middle of the chart while it has no data. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
        invalidate();
    }

    /** A frame around the plotting area. */
    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
        invalidate();
    }

    /** A light grey fill behind the plotting area. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Whether taps (marker) and drags/pinches react at all. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** Whether a pinch zooms the x range. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Whether a horizontal drag pans a zoomed chart. */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    /** Zooms all the way out: the whole x range fits the chart again. */
    public void fitScreen() {
        viewPortHandler.setScaleAndTransX(1f, 0f, 0f);
        pendingMoveToX = -1f;
        invalidate();
    }

    /** Pans so that the given x-index is at the left edge of the plotting area. */
    public void moveViewToX(float xIndex) {
        // Done at the next draw, when the plotting area's size is known.
        pendingMoveToX = xIndex;
        invalidate();
    }

    /** Reveals the points from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // The easing argument is ignored and the interpolator is always linear, while
        // MPAndroidChart picks the curve from the given EasingOption.
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    /** Grows the values up from the bottom of the axis over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // As in animateX, the easing argument is ignored and the rise is always linear.
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    // ---- drawing --------------------------------------------------------------------------

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (LineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Number of x positions: the x labels, or enough for the highest x-index if that is more. */
    private int xCount() {
        int count = data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    private float xStep() {
        int count = xCount();
        return count <= 1 ? 0f : content.width() * viewPortHandler.getScaleX() / (count - 1);
    }

    private float xPixel(float xIndex) {
        if (xCount() <= 1) {
            return content.centerX();
        }
        return content.left + viewPortHandler.getTransX() + xIndex * xStep();
    }

    private float yPixel(float value) {
        float shown = yMin + (value - yMin) * phaseY;
        return content.bottom - (shown - yMin) / (yMax - yMin) * content.height();
    }

    private void computeYRange() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (axisLeft.isStartAtZeroEnabled()) {
            yMin = Math.min(0f, yMin);
            yMax = Math.max(0f, yMax);
        }
        if (yMax - yMin < 1e-6f) {
            yMax = yMin + 1f;
        }
        // A little room above the highest point for its circle and value.
        yMax += (yMax - yMin) * 0.1f;
    }

    private String yLabel(float value) {
        return defaultFormat.format(value);
    }

    private float textHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            // With no description set this stub writes nothing, whereas MPAndroidChart always
            // writes its own no-data text and puts any description below it.
            if (noDataTextDescription != null) {
                textPaint.setColor(Color.GRAY);
                textPaint.setTextSize(dp(12));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        computeYRange();
        computeContentRect();
        applyPendingMove();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        // The right axis shares the left axis's range, which is computed from the values of every
        // data set; MPAndroidChart gives each axis a range from the data sets that depend on it.
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(content.left - dp(6), content.top - dp(20), content.right + dp(6), content.bottom + dp(6));
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i);
        }
        drawHighlight(canvas);
        canvas.restore();

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarker(canvas);
    }

    private void computeContentRect() {
        float left = dp(8);
        float right = dp(8);
        float top = dp(8);
        float bottom = dp(8);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(axisLeft.getTextSize()));
            left += Math.max(textPaint.measureText(yLabel(yMin)), textPaint.measureText(yLabel(yMax))) + dp(4);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(axisRight.getTextSize()));
            right += Math.max(textPaint.measureText(yLabel(yMin)), textPaint.measureText(yLabel(yMax))) + dp(4);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            float labelHeight = textHeight(textPaint) + dp(4);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelHeight;
            } else {
                top += labelHeight;
            }
        }
        if (legend.isEnabled()) {
            textPaint.setTextSize(dp(legend.getTextSize()));
            bottom += textHeight(textPaint) + dp(4);
        }
        content.set(left, top, Math.max(left + 1, getWidth() - right), Math.max(top + 1, getHeight() - bottom));
    }

    private void applyPendingMove() {
        float maxShift = content.width() * (viewPortHandler.getScaleX() - 1f);
        if (pendingMoveToX >= 0f) {
            float shift = xCount() <= 1 ? 0f : pendingMoveToX * xStep();
            viewPortHandler.setScaleAndTransX(viewPortHandler.getScaleX(), -shift, maxShift);
            pendingMoveToX = -1f;
        } else {
            // Keeps a pan from refresh() inside the zoomed range.
            viewPortHandler.setScaleAndTransX(viewPortHandler.getScaleX(), viewPortHandler.getTransX(), maxShift);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        // Labels fall at six equal steps of the raw range, for example 0, 2.2, 4.4, 6.6, 8.8 and
        // 11 for values from 0 to 10 with start-at-zero set; MPAndroidChart rounds its label steps
        // to round intervals instead.
        float step = (yMax - yMin) / (Y_LABEL_COUNT - 1);
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = yMin + i * step;
            float y = content.bottom - i * content.height() / (Y_LABEL_COUNT - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(axis.getGridColor());
                paint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left ? content.left - dp(4) : content.right + dp(4);
                canvas.drawText(yLabel(value), x, y + textHeight(textPaint) / 3f, textPaint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
        paint.setColor(axis.getAxisLineColor());
        float x = left ? content.left : content.right;
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        List<String> labels = data.getXVals();
        int count = xCount();
        float step = xStep();

        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, textPaint.measureText(label == null ? "" : label));
        }
        float gap = xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
        int every = step <= 0f ? 1 : Math.max(1, (int) Math.ceil((widest + gap) / step));

        for (int i = 0; i < count; i++) {
            float x = xPixel(i);
            if (x < content.left - 0.5f || x > content.right + 0.5f) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(xAxis.getGridColor());
                paint.setPathEffect(xAxis.getGridDashPathEffect());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled() && i % every == 0 && i < labels.size() && labels.get(i) != null) {
                float y = bottom ? content.bottom + dp(2) - textPaint.getFontMetrics().ascent
                        : content.top - dp(2) - textPaint.getFontMetrics().descent;
                canvas.drawText(labels.get(i), x, y, textPaint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(content.left, axisY, content.right, axisY, paint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int dataSetIndex) {
        List<Entry> entries = set.getEntries();
        // The x animation shows the leftmost part of the points.
        int shown = (int) Math.ceil(entries.size() * phaseX);
        if (shown == 0) {
            return;
        }
        path.reset();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(set.getColor());
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor());
        ValueFormatter formatter = set.getValueFormatter();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(4), paint);
            paint.setColor(set.getCircleColorHole());
            canvas.drawCircle(x, y, dp(2), paint);
            if (set.isDrawValuesEnabled()) {
                String text = formatter != null
                        ? formatter.getFormattedValue(e.getVal(), e, dataSetIndex, viewPortHandler)
                        : defaultFormat.format(e.getVal());
                canvas.drawText(text, x, y - dp(6), textPaint);
            }
        }
    }

    private Entry highlightedEntry() {
        if (highlight == null || data == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        for (Entry e : data.getDataSets().get(highlight.getDataSetIndex()).getEntries()) {
            if (e.getXIndex() == highlight.getXIndex()) {
                return e;
            }
        }
        return null;
    }

    private void drawHighlight(Canvas canvas) {
        Entry e = highlightedEntry();
        if (e == null) {
            return;
        }
        LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(set.getHighLightColor());
        float x = xPixel(e.getXIndex());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8);
        float x = content.left;
        float baseline = getHeight() - dp(4) - textPaint.getFontMetrics().descent;
        float centerY = baseline - textHeight(textPaint) / 3f;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            paint.setColor(set.getColor());
            paint.setPathEffect(null);
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(2));
                canvas.drawLine(x, centerY, x + formSize * 2, centerY, paint);
                x += formSize * 2 + dp(4);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, centerY - formSize / 2, x + formSize, centerY + formSize / 2, paint);
                x += formSize + dp(4);
            }
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + dp(12);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || description.length() == 0) {
            return;
        }
        textPaint.setTextSize(dp(9));
        textPaint.setColor(descriptionColor);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - dp(8), getHeight() - dp(4) - textPaint.getFontMetrics().descent, textPaint);
    }

    private void drawMarker(Canvas canvas) {
        Entry e = highlightedEntry();
        if (markerView == null || e == null) {
            return;
        }
        float x = xPixel(e.getXIndex());
        float y = yPixel(e.getVal());
        if (x < content.left || x > content.right) {
            return;
        }
        markerView.refreshContent(e, highlight);
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        canvas.save();
        canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
        markerView.draw(canvas);
        canvas.restore();
    }

    // ---- touch ----------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                dragging = true;
                return true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && dragEnabled) {
                    float maxShift = content.width() * (viewPortHandler.getScaleX() - 1f);
                    viewPortHandler.setScaleAndTransX(viewPortHandler.getScaleX(),
                            viewPortHandler.getTransX() + event.getX() - lastX, maxShift);
                    invalidate();
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    highlightNearest(event.getX(), event.getY());
                }
                dragging = false;
                break;
            default:
                dragging = false;
                break;
        }
        return true;
    }

    /** A tap marks the point nearest to it; a second tap on the same point clears the mark. */
    private void highlightNearest(float touchX, float touchY) {
        Highlight nearest = null;
        float best = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float dx = xPixel(e.getXIndex()) - touchX;
                float dy = yPixel(e.getVal()) - touchY;
                float distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(e.getXIndex(), i);
                }
            }
        }
        if (nearest != null && highlight != null && highlight.getXIndex() == nearest.getXIndex()
                && highlight.getDataSetIndex() == nearest.getDataSetIndex()) {
            nearest = null;
        }
        highlight = nearest;
        invalidate();
    }
}
