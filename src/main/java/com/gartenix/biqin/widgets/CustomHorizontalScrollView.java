/*
 * Horizontal scroll view that lets its first child be pulled past either end. While the scroll
 * sits at the left or right edge, each move shifts the child by half the finger movement. On
 * release, a pull beyond 150 px fires onRefresh (child moved right) or onLoadMore (child moved
 * left), and then the child springs back. The child is taken in onFinishInflate, so this works
 * only when the view is inflated with a child; contentRect holds the child's original bounds from
 * the first edge drag until restoreContent.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动视图，在两端拖动时触发刷新和加载更多
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /** 拉动内容的View */
    private View contentView;

    /** 上一次触摸点X坐标值 */
    private float lastX;

    /** 移动状态 */
    private static final int STATUS_LEFT_EDGE = 1;
    private static final int STATUS_MIDDLE = 0;
    private static final int STATUS_RIGHT_EDGE = 2;

    /** 用于移动回原来布局的区域 */
    private Rect contentRect = new Rect();

    /** 拖动事件监听 */
    private OnRefreshAndLoadMoreListener listener;

    /** 是否发生拖动事件 */
    private boolean isDragging = false;

    /** 偏移量差值 */
    private int deviation = 16;

    public void setDeviation(int deviation) {
        this.deviation = deviation;
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            switch (ev.getAction()) {

                case MotionEvent.ACTION_UP:
                    if (isOffset()) {
                        // Thresholds are in pixels of the child's left position: above 150 means
                        // pulled right past the start, and below -150 means pulled left past the
                        // end.
                        if (contentView.getLeft() > 150) {
                            // 刷新操作
                            notifyRefresh();
                        }

                        if (contentView.getLeft() < -150) {
                            // 加载更多操作
                            notifyLoadMore();
                        }
                        // 移动回原来位置
                        restoreContent();
                    }
                    // Reset after every gesture, an edge drag or not, so the first move of the
                    // next gesture produces no jump from a stale lastX.
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(ev.getX());
                    break;
                default:
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }



    /**
     * 处理拖动事件
     *
     * @param locationX
     *            产生事件的位置
     */
    private void onDrag(float locationX) {
        // Positive when the finger moves left; the first move of a gesture, while isDragging is
        // false, counts as zero.
        int moveDistance = (int) (lastX - locationX);
        if (!isDragging) {
            moveDistance = 0;
        }
        lastX = locationX;
        // The child moves only at an edge, by half of moveDistance with integer division, so a 1
        // px move does nothing. A finger moving 40 px right gives -40 and shifts the child 20 px
        // right. Bounds are saved once, before the first shift, so that restoreContent can return
        // to them.
        if (getMoveStatus() == STATUS_LEFT_EDGE
                || getMoveStatus() == STATUS_RIGHT_EDGE) {
            // 如果不另外保存好内容布局的位置,在移动一次之后就再也回不到原来的位置了
            if (contentRect.isEmpty()) {
                contentRect.set(contentView.getLeft(), contentView.getTop(),
                        contentView.getRight(), contentView.getBottom());
            }
            // 移动内容布局位置, 但高度不变
            contentView.layout(contentView.getLeft() - moveDistance / 2,
                    contentView.getTop(),
                    contentView.getRight() - moveDistance / 2,
                    contentView.getBottom());
        }
        isDragging = true;
    }

    /**
     * 刷新操作
     */
    public void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * 加载更多
     */
    public void notifyLoadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * 移动回原来位置
     */
    public void restoreContent() {
        // The layout snaps back at once, while a 200 ms animation runs from an x delta equal to
        // the dragged left edge to contentRect.left. Emptying contentRect afterwards makes
        // isOffset false and lets the next edge drag save fresh bounds.
        TranslateAnimation anim = new TranslateAnimation(contentView.getLeft(),
                contentRect.left, 0, 0);
        // 动画时间
        anim.setDuration(200);
        contentView.startAnimation(anim);

        // 设置回到正常的布局位置
        contentView.layout(contentRect.left, contentRect.top, contentRect.right,
                contentRect.bottom);
        contentRect.setEmpty();
    }

    /**
     * 是否发生偏移
     */
    public boolean isOffset() {
        return !contentRect.isEmpty();
    }

    /**
     * 获得当前的移动状态
     */
    public int getMoveStatus() {
        int status = STATUS_MIDDLE;
        // width is the largest scroll offset. A 1200 px child in a 1080 px view gives 120, so
        // scrollX 120, or 136 with deviation 16, counts as the right edge; scrollX 0 is checked
        // first and always counts as the left edge.
        int width = contentView.getMeasuredWidth() - getWidth();
        int offset = getScrollX();
        if (offset == 0) {
            status = STATUS_LEFT_EDGE;
        } else if (offset == width || offset == width + deviation) {
            status = STATUS_RIGHT_EDGE;
        }
        return status;
    }

    /**
     * 设置滚动视图Touch时的监听器
     */
    public void setOnRefreshAndLoadMoreListener(
            OnRefreshAndLoadMoreListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshAndLoadMoreListener {
        /** 刷新事件 */
        void onRefresh();

        /** 加载更多事件 */
        void onLoadMore();
    }
}
