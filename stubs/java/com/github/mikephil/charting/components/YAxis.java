/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.components.YAxis), which no
 * Maven registry serves: a value axis at the left or right of a line chart.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean startAtZero = true;

    /** When on, the axis range always includes zero even if every value is above it. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }
}
