/*
 * A FrameLayout holding a ViewDragHelper callback that accepts any child for capture and prints a
 * message to standard output when one is captured. All three constructors call init after the
 * superclass setup.
 */
package unnamed;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {
    private int initialLeft;
    private int initialTop;
    private ViewDragHelper dragHelper;
    ViewDragHelper.Callback callback=new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Returning true lets every child and pointer start a drag.
            return true;
        }

        @Override
        public void onViewCaptured(View view, int pointerId) {
            System.out.println("onViewCaptured -- 拖动");

        }
    };
    public DragLayout(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

}
