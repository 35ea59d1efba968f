/*
 * Draws the image cut to a circle over a white backing, with a colored ring. draw stacks two
 * offscreen layers over bounds, which onLayout keeps equal to the view size. The first layer holds
 * a white disk; the second holds the normal ImageView drawing and, because its paint uses SRC_IN,
 * keeps only pixels over the disk when restored. The ring is stroked afterwards, and exceptions
 * thrown while drawing are printed, not rethrown.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartenix.biqin.R;

import unnamed.DensityUtil;

public class CircleImageView extends ImageView {

    private final RectF bounds = new RectF();

    private final Paint imagePaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CircleImageView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        this.imagePaint.setAntiAlias(true);
        this.imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(0xFFFFFFFF);

        int borderColor = getResources().getColor(R.color.green_header_circle);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // border width
        borderWidth = DensityUtil.dip2px(getContext(), 3);
        this.borderPaint.setStrokeWidth(borderWidth);
    }


    /**
     * Only triggers a redraw; the argument is neither stored nor used.
     */
    public void setRectAdius(float rectAdius) {
        invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        this.bounds.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        try {//绘制过程中的异常只打印,不向外抛出
            canvas.saveLayer(this.bounds, this.backgroundPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, getWidth() >> 1, this.backgroundPaint);
            canvas.saveLayer(this.bounds, this.imagePaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
            // The radius is inset by half the stroke so the ring stays inside the view: width 100
            // and stroke 6 give radius 47 and a ring from 44 to 50.
            canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, (getWidth() >> 1) - (borderWidth / 2), this.borderPaint);
            canvas.restore();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
