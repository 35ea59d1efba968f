/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.formatter.ValueFormatter),
 * which no Maven registry serves: turns a data set's value into the text drawn above its point.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
