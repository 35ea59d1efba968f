/*
 * Stand-in for AigeStudio WheelPicker 1.1.2 as customised for this app
 * (com.aigestudio.wheelpicker.widgets.WheelDatePicker), which no registry serves. Written from
 * the app's caller (DateSelectDialog) and from the parts of the library the app keeps a copy of:
 * the layout view_wheel_date_picker with its pinned ids (unnamed.ResourceIds) and the wheels'
 * interfaces YearPickerView, MonthPickerView and DatePickerView (the library's IWheelYearPicker,
 * IWheelMonthPicker and IWheelDayPicker). A row of three wheels (year, month, day) that starts on
 * today, keeps the day wheel to the days of the chosen month, limits the years to a frame and
 * gives back the chosen day as a Date.
 */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.DatePickerView;
import unnamed.MonthPickerView;
import unnamed.ResourceIds;
import unnamed.YearPickerView;

public class WheelDatePicker extends LinearLayout implements YearPickerView, MonthPickerView, DatePickerView {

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
        LayoutInflater.from(context).inflate(ResourceIds.Layouts.view_wheel_date_picker, this);
        yearPicker = wheel(ResourceIds.Ids.wheel_date_picker_year);
        monthPicker = wheel(ResourceIds.Ids.wheel_date_picker_month);
        dayPicker = wheel(ResourceIds.Ids.wheel_date_picker_day);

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

    private WheelPicker wheel(int id) {
        WheelPicker picker = (WheelPicker) findViewById(id);
        picker.setOnItemSelectedListener(onItemSelected);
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

    // ---- the wheels' interfaces ----------------------------------------------------------

    @Override
    public void setYearRange(int yearStart, int yearEnd) {
        setYearFrame(yearStart, yearEnd);
    }

    @Override
    public void setYearStart(int yearStart) {
        setYearFrame(yearStart, yearEnd);
    }

    @Override
    public void setYearEnd(int yearEnd) {
        setYearFrame(yearStart, yearEnd);
    }

    @Override
    public int getYearStart() {
        return yearStart;
    }

    @Override
    public int getYearEnd() {
        return yearEnd;
    }

    /** A year outside the frame moves to the nearer end. */
    @Override
    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(Math.max(yearStart, Math.min(yearEnd, year)) - yearStart);
        updateDays();
    }

    @Override
    public int getSelectedYear() {
        return selectedYear();
    }

    @Override
    public int getCurrentYear() {
        return selectedYear();
    }

    @Override
    public int getCurrentMonth() {
        return selectedMonth();
    }

    /** 1 to 12. */
    @Override
    public void setSelectedMonth(int month) {
        monthPicker.setSelectedItemPosition(month - 1);
        updateDays();
    }

    @Override
    public int getSelectedMonth() {
        return selectedMonth();
    }

    /** The day wheel shows the days of this month of this year. */
    @Override
    public void setDate(int year, int month) {
        setSelectedYear(year);
        setSelectedMonth(month);
    }

    @Override
    public void setYear(int year) {
        setSelectedYear(year);
    }

    @Override
    public int getYear() {
        return selectedYear();
    }

    @Override
    public void setMonth(int month) {
        setSelectedMonth(month);
    }

    @Override
    public int getMonth() {
        return selectedMonth();
    }

    @Override
    public int getCurrentDay() {
        return dayPicker.getCurrentItemPosition() + 1;
    }

    /** A day past the month's end becomes its last. */
    @Override
    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1);
    }

    @Override
    public int getSelectedDay() {
        return getCurrentDay();
    }
}
