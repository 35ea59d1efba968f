/*
 * Stand-in for AigeStudio WheelPicker 1.1.2 as customised for this app
 * (com.aigestudio.wheelpicker.WheelPicker), which no registry serves. Written from the app's
 * callers (widgets.WheelClassIndexPicker and, through widgets.WheelDatePicker, DateSelectDialog):
 * a View that shows its data items as a vertical wheel with the chosen item in the middle,
 * scrolls by drag, fling or tap, settles on an item and reports it to its OnItemSelectedListener.
 * Sizes are in pixels.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's WheelPicker, which implements IWheelPicker, this stub implements no
 * interface and has no getSelectedItemPosition, isSameWidth or setOnWheelChangeListener.
 */
public class WheelPicker extends View {

    /** Told the item the wheel settled on after the user moved it. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Wheel movement listener; the app only names this type (IWheelPicker). */
    public interface OnWheelChangeListener {
    }

    private static final int SNAP_DURATION = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private List data = new ArrayList();
    private OnItemSelectedListener onItemSelectedListener;
    private String maximumWidthText;
    private int visibleItemCount = 7;
    private boolean cyclic;
    private int selectedItemTextColor = Color.BLACK;
    private int itemTextColor = Color.GRAY;
    private int itemTextSize;
    private int itemSpace;
    private boolean indicator;
    private int indicatorSize;
    private int indicatorColor = Color.rgb(0xEE, 0x33, 0x33);
    private boolean curtain;
    private int curtainColor = 0x88FFFFFF;
    private boolean atmospheric;
    private boolean curved;
    private boolean debug;

    /** Where the wheel stands, in items: position p is in the middle when this equals p. */
    private float scrollPosition;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean userMoved;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollPosition = scroller.getCurrY() / (float) itemHeight();
                invalidate();
                postOnAnimation(this);
            } else if (!snapToNearest()) {
                settled();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * The attributes are only handed to View; the library's constructor also reads its own wheel
     * XML attributes, which this stub ignores.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        itemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(itemTextSize);
    }

    // ---- data and selection ---------------------------------------------------------------

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public List getData() {
        return data;
    }

    /** Replaces the items; the wheel keeps its position, moved back inside the new items. */
    public void setData(List data) {
        this.data = data != null ? data : new ArrayList();
        stopScrolling();
        scrollPosition = clampPosition(getCurrentItemPosition());
        requestLayout();
        invalidate();
    }

    /** Puts the given item in the middle at once, without telling the listener. */
    public void setSelectedItemPosition(int position) {
        stopScrolling();
        scrollPosition = clampPosition(position);
        invalidate();
    }

    /** The item in the middle of the wheel now. */
    public int getCurrentItemPosition() {
        int size = data.size();
        if (size == 0) {
            return 0;
        }
        int position = Math.round(scrollPosition);
        if (cyclic) {
            return ((position % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, position));
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(Math.max(0, data.size() - 1), position));
    }

    // ---- appearance -----------------------------------------------------------------------

    /** The text the wheel is made wide enough for (otherwise its widest item). */
    public void setMaximumWidthText(String text) {
        maximumWidthText = text;
        requestLayout();
        invalidate();
    }

    /** Draws guide lines (bounds and middle) over the wheel. */
    public void setDebug(boolean isDebug) {
        debug = isDebug;
        invalidate();
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    /** Number of items shown at once; an even count gets one more so that one is in the middle. */
    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /** A cyclic wheel goes round: after the last item comes the first again. */
    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        scrollPosition = getCurrentItemPosition();
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public int getItemSpace() {
        return itemSpace;
    }

    /** Space between two items. */
    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    /** Lines above and below the middle item. */
    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public boolean isIndicator() {
        return indicator;
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** A coloured band behind the middle item. */
    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    public boolean isCurtain() {
        return curtain;
    }

    public int getCurtainColor() {
        return curtainColor;
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    /** Items fade out towards the top and bottom edges. */
    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    public boolean isCurved() {
        return curved;
    }

    /** Items are drawn as on a turning drum: squeezed and closer together towards the edges. */
    public void setCurved(boolean isCurved) {
        curved = isCurved;
        invalidate();
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf != null ? tf : Typeface.DEFAULT);
        requestLayout();
        invalidate();
    }

    // ---- measuring and drawing ------------------------------------------------------------

    private int textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private int itemHeight() {
        return Math.max(1, textHeight() + itemSpace);
    }

    private String itemText(Object item) {
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth;
        if (maximumWidthText != null) {
            textWidth = paint.measureText(maximumWidthText);
        } else {
            textWidth = 0;
            for (Object item : data) {
                textWidth = Math.max(textWidth, paint.measureText(itemText(item)));
            }
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        float halfHeight = Math.max(1f, (bottom - top) / 2f);

        if (curtain) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(curtainColor);
            canvas.drawRect(left, centerY - itemHeight / 2f, right, centerY + itemHeight / 2f, paint);
        }

        int size = data.size();
        if (size > 0) {
            paint.setStyle(Paint.Style.FILL);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            int middle = Math.round(scrollPosition);
            int half = visibleItemCount / 2 + 1;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            for (int i = middle - half; i <= middle + half; i++) {
                int index = i;
                if (cyclic) {
                    index = ((i % size) + size) % size;
                } else if (i < 0 || i >= size) {
                    continue;
                }
                float offset = (i - scrollPosition) * itemHeight;
                float fraction = Math.min(1f, Math.abs(offset) / halfHeight);
                float y = centerY + offset;
                float scaleY = 1f;
                if (curved) {
                    // The item sits on a drum whose radius is half the wheel's height.
                    double angle = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, offset / halfHeight * Math.PI / 2));
                    y = centerY + (float) Math.sin(angle) * halfHeight;
                    scaleY = (float) Math.cos(angle);
                }
                boolean middleItem = Math.abs(offset) < itemHeight / 2f;
                paint.setColor(middleItem ? selectedItemTextColor : itemTextColor);
                if (atmospheric) {
                    paint.setAlpha((int) (Color.alpha(paint.getColor()) * (1f - fraction)));
                }
                canvas.save();
                canvas.scale(1f, scaleY, centerX, y);
                canvas.drawText(itemText(data.get(index)), centerX, y + baselineShift, paint);
                canvas.restore();
            }
            canvas.restore();
        }

        if (indicator) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorColor);
            float upper = centerY - itemHeight / 2f;
            float lower = centerY + itemHeight / 2f;
            canvas.drawRect(left, upper - indicatorSize / 2f, right, upper + indicatorSize / 2f, paint);
            canvas.drawRect(left, lower - indicatorSize / 2f, right, lower + indicatorSize / 2f, paint);
        }

        if (debug) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.RED);
            canvas.drawRect(left, top, right - 1, bottom - 1, paint);
            canvas.drawLine(left, centerY, right, centerY, paint);
            canvas.drawLine(centerX, top, centerX, bottom, paint);
        }
    }

    // ---- touch and scrolling --------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                stopScrolling();
                downY = event.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollPosition -= (event.getY() - lastY) / itemHeight();
                    if (!cyclic) {
                        scrollPosition = Math.max(0f, Math.min(data.size() - 1, scrollPosition));
                    }
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                userMoved = true;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity);
                    } else if (!snapToNearest()) {
                        settled();
                    }
                } else {
                    // A tap on an item above or below the middle turns the wheel to it.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight());
                    turnTo(Math.round(scrollPosition) + steps);
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                userMoved = true;
                if (!snapToNearest()) {
                    settled();
                }
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
    }

    private void fling(int velocityY) {
        int itemHeight = itemHeight();
        int start = Math.round(scrollPosition * itemHeight);
        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight;
        scroller.fling(0, start, 0, velocityY, 0, 0, min, max);
        postOnAnimation(scrollStep);
    }

    /** Turns the wheel so that the item at position (in wheel steps) comes to the middle. */
    private void turnTo(int position) {
        if (!cyclic) {
            position = clampPosition(position);
        }
        int itemHeight = itemHeight();
        int start = Math.round(scrollPosition * itemHeight);
        int end = position * itemHeight;
        if (start == end) {
            scrollPosition = position;
            settled();
            return;
        }
        scroller.startScroll(0, start, 0, end - start, SNAP_DURATION);
        postOnAnimation(scrollStep);
    }

    /** Starts a short scroll to the nearest item; false when already there. */
    private boolean snapToNearest() {
        int nearest = Math.round(scrollPosition);
        if (Math.abs(scrollPosition - nearest) * itemHeight() < 0.5f) {
            scrollPosition = nearest;
            invalidate();
            return false;
        }
        turnTo(nearest);
        return true;
    }

    /** The wheel stopped on an item; after a user's move the listener hears which. */
    private void settled() {
        invalidate();
        if (!userMoved) {
            return;
        }
        userMoved = false;
        if (onItemSelectedListener != null && !data.isEmpty()) {
            int position = getCurrentItemPosition();
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }
}
