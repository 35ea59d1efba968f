package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z index (with "#" last, the initial of names that do not start with a letter). Touching
 * or dragging over it reports each newly touched letter to the listener and shows that letter in
 * the TextView set by setLetterTextView, which is hidden again when the touch ends.
 */
public class LetterBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int TOUCHED_COLOR = 0xFF2BBE8A;
    private static final int TOUCHED_BACKGROUND = 0x22000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    private TextView letterTextView;
    /** Index of the letter under the finger, -1 when not touched. */
    private int touchedIndex = -1;

    public LetterBar(Context context) {
        this(context, null);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setLetterTextView(TextView letterTextView) {
        this.letterTextView = letterTextView;
        if (letterTextView != null) {
            letterTextView.setVisibility(View.GONE);
        }
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellHeight = height / (float) LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? TOUCHED_COLOR : TEXT_COLOR);
            float centerY = getPaddingTop() + cellHeight * i + cellHeight / 2f;
            canvas.drawText(LETTERS[i], x, centerY - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(TOUCHED_BACKGROUND);
                // fall through: the first touch selects a letter too
            case MotionEvent.ACTION_MOVE:
                onTouchAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(0);
                touchedIndex = -1;
                if (letterTextView != null) {
                    letterTextView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onTouchAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
        // A finger dragged above or below the bar stays on the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index == touchedIndex) {
            return;
        }
        touchedIndex = index;
        String letter = LETTERS[index];
        if (letterTextView != null) {
            letterTextView.setText(letter);
            letterTextView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onLetterChanged(index, letter);
        }
        invalidate();
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(int index, String letter);
    }
}
