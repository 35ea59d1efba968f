/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.formatter.YAxisValueFormatter),
 * which no Maven registry serves: turns a y-axis value into its label text.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
