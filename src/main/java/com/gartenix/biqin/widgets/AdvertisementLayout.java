package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gartenix.business.model.Ad;

import java.util.ArrayList;

import unnamed.BannerPagerAdapter;

/**
 * Advertisement banner: pages the ads' images (BannerPagerAdapter, which loads them with Glide and
 * opens an ad's link when its page is tapped), with a row of dots for the current page, and moves
 * on to the next ad by itself while it is on screen and not being touched.
 */
public class AdvertisementLayout extends FrameLayout {

    private static final int DOT_COLOR = 0x88FFFFFF;
    private static final int DOT_SELECTED_COLOR = 0xFFFFFFFF;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPagerAdapter adapter;
    private long intervalMillis;
    private boolean autoPlay;
    /** Banner height as a share of its width; 0 keeps the height the layout gives. */
    private double heightRatio;
    private boolean attached;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                // After the last ad it goes back to the first.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            schedule();
        }
    };

    public AdvertisementLayout(Context context) {
        this(context, null);
    }

    public AdvertisementLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertisementLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Shows the ads.
     *
     * @param intervalSeconds how long each ad stays before the next one is shown
     * @param autoPlay        whether the banner moves on by itself
     * @param ads             the ads, one page each
     * @param heightRatio     banner height divided by its width (e.g. 0.535); 0 or less keeps the
     *                        layout's height
     */
    public void setAds(int intervalSeconds, boolean autoPlay, ArrayList<Ad> ads, double heightRatio) {
        this.intervalMillis = intervalSeconds * 1000L;
        this.autoPlay = autoPlay;
        if (this.heightRatio != heightRatio) {
            this.heightRatio = heightRatio;
            requestLayout();
        }
        adapter = new BannerPagerAdapter(getContext(), ads);
        viewPager.setAdapter(adapter);
        buildDots(ads.size());
        selectDot(0);
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(nextPage);
        if (autoPlay && attached && intervalMillis > 0 && adapter != null && adapter.getCount() > 1) {
            handler.postDelayed(nextPage, intervalMillis);
        }
    }

    private void buildDots(int count) {
        indicatorLayout.removeAllViews();
        // A single ad needs no dots.
        if (count < 2) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(DOT_COLOR);
            dot.setBackgroundDrawable(shape);
            indicatorLayout.addView(dot, params);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) indicatorLayout.getChildAt(i).getBackground();
            shape.setColor(i == position ? DOT_SELECTED_COLOR : DOT_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * heightRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No automatic paging while a finger is on the banner.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(nextPage);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                schedule();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
