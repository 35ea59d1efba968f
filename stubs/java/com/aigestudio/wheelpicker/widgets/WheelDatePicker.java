/*
 * Stand-in for AigeStudio WheelPicker 1.1.2 as customised for this app
 * (com.aigestudio.wheelpicker.widgets.WheelDatePicker), which no registry serves. Written from
 * the app's caller (DateSelectDialog): a row of three wheels (year, month, day) that starts on
 * today, keeps the day wheel to the days of the chosen month, limits the years to a frame and
 * gives back the chosen day as a Date.
 */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends LinearLayout {

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private int yearStart;
    private int yearEnd;

    private final WheelPicker.OnItemSelectedListener onItemSelected = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            if (picker == yearPicker || picker == monthPicker) {
                // February's length depends on the year, every month's on the month.
                updateDays();
            }
        }
    };

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addWheel(context);
        monthPicker = addWheel(context);
        dayPicker = addWheel(context);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        yearStart = year - 10;
        yearEnd = year + 10;
        yearPicker.setData(numbers(yearStart, yearEnd));
        yearPicker.setSelectedItemPosition(year - yearStart);
        monthPicker.setData(numbers(1, 12));
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH));
        updateDays();
        dayPicker.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private WheelPicker addWheel(Context context) {
        WheelPicker picker = new WheelPicker(context);
        picker.setOnItemSelectedListener(onItemSelected);
        addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private int selectedYear() {
        return yearStart + yearPicker.getCurrentItemPosition();
    }

    private int selectedMonth() {
        return monthPicker.getCurrentItemPosition() + 1;
    }

    /** Gives the day wheel the days of the selected month; a day past its end becomes its last. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectedYear(), selectedMonth() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayPicker.getData().size() != days) {
            dayPicker.setData(numbers(1, days));
        }
    }

    /**
     * The display mode of the app's customised picker. What its values select is not known from
     * the app (DateSelectDialog passes 0x202 and then reads a whole date), so this picker always
     * shows year, month and day.
     */
    public void setMode(int mode) {
    }

    /** Limits the year wheel to start..end; a selected year outside moves to the nearer end. */
    public void setYearFrame(int start, int end) {
        int year = selectedYear();
        yearStart = Math.min(start, end);
        yearEnd = Math.max(start, end);
        yearPicker.setData(numbers(yearStart, yearEnd));
        yearPicker.setSelectedItemPosition(Math.max(yearStart, Math.min(yearEnd, year)) - yearStart);
        updateDays();
    }

    /** The chosen day, at 00:00 local time. */
    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectedYear(), selectedMonth() - 1, dayPicker.getCurrentItemPosition() + 1);
        return calendar.getTime();
    }
}
