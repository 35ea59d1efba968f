/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.data.Entry), which no Maven
 * registry serves: one value of a data set, placed at an x-index (a position in the x labels).
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
