package com.gartenix.biqin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * List row that slides left to reveal a button (e.g. delete) at its right end. Its single child is
 * a horizontal container whose last child is that button; the rest is the row's content. On
 * release the row snaps open when at least half of the button shows, otherwise closed.
 * setEnabled(false) turns sliding off.
 */
public class SlidingButtonView extends HorizontalScrollView {

    private SlidingButtonListener listener;
    private boolean menuOpen = false;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSlidingButtonListener(SlidingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A recycled row comes back closed.
        if (changed) {
            menuOpen = false;
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onSlideStart(this);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onSlideStart(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The scroll view ends its drag first; the snap then replaces any fling.
                super.onTouchEvent(ev);
                snap();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void snap() {
        int menuWidth = getMenuWidth();
        if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
            smoothScrollTo(menuWidth, 0);
            menuOpen = true;
            if (listener != null) {
                listener.onMenuOpened(this);
            }
        } else {
            closeMenu();
        }
    }

    /**
     * Slides the row back so the button is hidden.
     */
    public void closeMenu() {
        menuOpen = false;
        smoothScrollTo(0, 0);
    }

    private int getMenuWidth() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup container = (ViewGroup) getChildAt(0);
        if (container.getChildCount() < 2) {
            return 0;
        }
        View menu = container.getChildAt(container.getChildCount() - 1);
        return menu.getWidth();
    }

    public interface SlidingButtonListener {

        /**
         * The row v has slid open and shows its button.
         */
        void onMenuOpened(View v);

        /**
         * A touch on this row begins; another row that is open may be closed now.
         */
        void onSlideStart(SlidingButtonView slidingButtonView);
    }
}
