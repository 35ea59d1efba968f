/*
 * Shows a wheel date picker in a full-width dialog anchored to the bottom, with an optional year
 * range, and returns the picked date through getDate. CommonDialog.onCreate inflates and binds the
 * layout; the window is then moved to the bottom and given its own animation style.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.gartenix.biqin.R;

import java.util.Date;

/**
 * 选择时间
 */
public class DateSelectDialog extends CommonDialog {
    private WheelDatePicker datePicker;
    private int startYear;
    private int endYear;

    public DateSelectDialog(final Context context) {
        super(context, R.style.LoadingDialog, R.layout.dialog_date_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run bindViews and adjustLayoutParams, so the bottom gravity
        // and animation set next replace the centered default.
        widthRatio = 1;
        setBottomWindow();
    }

    @Override
    public WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams lp) {
        int screenWidth = DensityUtil.getScreenWidth(context);
        lp.width = screenWidth;
        return lp;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        datePicker = (WheelDatePicker) view.findViewById(R.id.wheel_date);
        datePicker.setMode(0x202);
        // The range stored by setDate before show is applied here, but only when both years are
        // positive.
        if (startYear > 0 && endYear > 0) {
            datePicker.setYearFrame(startYear, endYear);
        }
    }

    /**
     * Before the first show the years are only stored for bindViews; after it the picker is
     * updated at once.
     */
    public void setDate(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        if (datePicker != null) {
            datePicker.setYearFrame(startYear, endYear);
        }
    }

    /**
     * The picker exists only after onCreate, so this must be called once the dialog has been
     * shown.
     */
    public Date getDate() {
        return datePicker.getCurrentDate();
    }

    public void setGravity(int gravity) {
        final Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        dialogWindow.setAttributes(lp);
    }

    public void applyBottomAnimation() {
        this.getWindow().setWindowAnimations(R.style.BottomAnimationStyle);
    }

    /**
     * 设置底部显示
     */
    public void setBottomWindow() {
        setGravity(Gravity.BOTTOM);
        applyBottomAnimation();
    }
}
