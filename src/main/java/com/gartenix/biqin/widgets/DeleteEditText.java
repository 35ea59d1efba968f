/*
 * EditText that draws a delete icon near its right edge while its trimmed text is not empty, and
 * clears the text when a tap shorter than 500 ms lands on the icon. onDraw places the icon and
 * stores its hit rectangle. dispatchTouchEvent times DOWN to UP and tests the UP point against
 * that rectangle, then passes every event on so the field still handles the tap itself. The icon
 * comes from the DeleteEdit attribute at index 0, or from a default drawable when that is unset.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gartenix.biqin.R;

import unnamed.DensityUtil;
import unnamed.StyleableIds;

public class DeleteEditText extends EditText {
    /** 删除按钮图片 */
    private Bitmap deleteIcon;

    /** 删除按钮的padding值 */
    private int iconMargin;

    /** 删除按钮的drawablePadding值 */
    private int iconPadding;

    private OnDeleteListener deleteListener;

    /** 删除按钮点击区域的边界 */
    private int hitLeft, hitTop, hitRight, hitBottom;

    /** down事件触发的时间点 */
    private long downTime;

    public DeleteEditText(Context context) {
        super(context);
        initIcon(null);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcon(attrs);
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcon(attrs);
    }

    /**
     * Decodes the icon once; a missing attribute or a resource id of zero or less falls back to
     * common_ic_delete.
     */
    private void initIcon(AttributeSet attrs) {
        iconMargin = DensityUtil.dp2px(getContext(), 4);
        iconPadding = DensityUtil.dp2px(getContext(), 8);
        int resId = -1;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    StyleableIds.styleable.DeleteEdit);
            resId = ta.getResourceId(0, resId);
            ta.recycle();
        }
        if (resId <= 0) {
            resId = R.drawable.common_ic_delete;
        }
        deleteIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * 设置删除按钮padding值
     *
     * @param padding
     */
    public void setPadding(int padding) {
        // One-argument overload, separate from View's four-argument setPadding; it changes only
        // the icon margin, which takes effect at the next draw.
        this.iconMargin = padding;
    }

    /**
     * 设置删除按钮的drawablePadding值
     *
     * @param drawablePadding
     */
    public void setDrawablePadding(int drawablePadding) {
        this.iconPadding = drawablePadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(getText().toString().trim())) {
            // 画删除图标
            int cx = getWidth() - deleteIcon.getWidth() - iconPadding - iconMargin;
            int cy = (getHeight() - deleteIcon.getHeight()) >> 1;
            hitLeft = cx - iconMargin;
            hitRight = cx + deleteIcon.getWidth() + iconMargin;
            hitTop = cy - iconMargin;
            hitBottom = cy + deleteIcon.getHeight() + iconMargin;
            Paint p = new Paint();
            canvas.drawBitmap(deleteIcon, cx, cy, p);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long time = System.currentTimeMillis();
                // Only a tap shorter than 500 ms counts. The hit box is the one stored at the last
                // draw that had text, and the text is checked again so that a stale box does
                // nothing when the field is empty.
                if (time - downTime < 500) {
                    // 清除文本
                    if (!TextUtils.isEmpty(getText().toString().trim())
                            && event.getX() > hitLeft
                            && event.getX() < hitRight
                            && event.getY() > hitTop
                            && event.getY() < hitBottom) {
                        setText("");
                        if (this.deleteListener != null) {
                            deleteListener.onDelete();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置监听删除事件
     *
     * @param deleteListener
     */
    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteListener {
        /**
         * 执行删除操作
         */
        void onDelete();
    }
}
