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
    private int year;
    private int month;

    public DateSelectDialog(final Context context) {
        super(context, R.style.LoadingDialog, R.layout.dialog_date_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widthRatio = 1;
        // Runs after the base onCreate has set CENTER_VERTICAL, so bottom gravity and the slide
        // animation take precedence.
        setBottomWindow();
    }

    @Override
    public WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams lp) {
        // Uses the full screen width.
        int screenWidth = DensityUtil.getScreenWidth(context);
        lp.width = screenWidth;
        return lp;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        datePicker = (WheelDatePicker) view.findViewById(R.id.wheel_date);
        datePicker.setMode(0x202);
        // The pair stored by setDate before show is applied here as the picker's year range (its
        // one caller passes a start and an end year), but only when both are positive.
        if (year > 0 && month > 0) {
            datePicker.setYearFrame(year, month);
        }
    }

    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        if (datePicker != null) {
            datePicker.setYearFrame(year, month);
        }
    }

    public Date getDate() {
        // Only valid after the dialog has been shown once, because the picker is looked up in
        // bindViews.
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
