/*
 * Bottom-anchored dialog for choosing a start and end index with a WheelClassIndexPicker from the
 * dialog_classindex_select layout. bindViews stores the picker when CommonDialog passes it the
 * inflated content view. onCreate sets a full width ratio and calls setupWindow, which pins the
 * window to the bottom and gives it the bottom animation style. adjustLayoutParams sets the width
 * to the full screen width. Callers read the chosen range through getStartIndex and getEndIndex.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.WheelClassIndexPicker;

public class ClassIndexDialog extends CommonDialog {
    private WheelClassIndexPicker picker;

    public ClassIndexDialog(Context context) {
        super(context, R.style.LoadingDialog, R.layout.dialog_classindex_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.widthRatio = 1.0F;
        this.setupWindow();
    }

    @Override
    public WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams params) {
        params.width = DensityUtil.getScreenWidth(context);
        return params;
    }


    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        this.picker = (WheelClassIndexPicker) contentView.findViewById(R.id.wheel_data);
    }

    /**
     * Delegates to the picker, which stays null until bindViews has run, so calling this earlier
     * throws a NullPointerException.
     */
    public int getStartIndex() {
        return picker.getStartIndex();
    }

    public int getEndIndex() {
        return picker.getEndIndex();
    }


    public void setGravity(int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = gravity;
        // Changing the attributes object alone does not update the window; setAttributes applies
        // the new gravity.
        window.setAttributes(attributes);
    }

    public void setWindowAnimation() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomAnimationStyle);
    }

    public void setupWindow() {
        setGravity(Gravity.BOTTOM);
        setWindowAnimation();
    }
}
