package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Round score display: a ring filled in proportion to an attendance percentage (0-100), with the
 * percentage in the middle and, when a score is given, the score below it.
 */
public class ScoreView extends View {

    /** Ring colours; setIndex picks one per list row so neighbouring rows differ. */
    private static final int[] RING_COLORS = {0xFF2BBE8A, 0xFF3D9BF2, 0xFFFFA43D, 0xFF8E7CF0};
    private static final int TRACK_COLOR = 0xFFE8E8E8;

    private float percentage;
    private int score;
    private boolean hasScore;
    private int ringColor = RING_COLORS[0];

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final int defaultSize;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows only the percentage.
     */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        this.hasScore = false;
        invalidate();
    }

    /**
     * Shows the attendance percentage and the score ("分") under it.
     */
    public void setData(float attendance, int score) {
        this.percentage = attendance;
        this.score = score;
        this.hasScore = true;
        invalidate();
    }

    public void setAttendanceScore(float attendance, int score) {
        setData(attendance, score);
    }

    /**
     * The row position in a list; it chooses the ring colour.
     */
    public void setIndex(int index) {
        ringColor = RING_COLORS[Math.abs(index) % RING_COLORS.length];
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (size - stroke) / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(TRACK_COLOR);
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
        // Values outside 0-100 are drawn as an empty or a full ring; the text keeps the real value.
        float value = Math.max(0f, Math.min(100f, percentage));
        ringPaint.setColor(ringColor);
        canvas.drawArc(ringBounds, -90, 360f * value / 100f, false, ringPaint);

        String percentText = formatPercent(percentage);
        textPaint.setColor(ringColor);
        if (hasScore) {
            textPaint.setTextSize(size / 5.5f);
            canvas.drawText(percentText, cx, cy - textPaint.descent(), textPaint);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(size / 7f);
            canvas.drawText(score + "分", cx, cy - textPaint.ascent(), textPaint);
        } else {
            textPaint.setTextSize(size / 5f);
            canvas.drawText(percentText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    /**
     * 95.0 shows as "95%", 87.5 as "87.5%".
     */
    private static String formatPercent(float value) {
        if (value == (int) value) {
            return (int) value + "%";
        }
        return String.format(Locale.US, "%.1f%%", value);
    }
}
