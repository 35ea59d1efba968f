/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.highlight.Highlight), which no
 * Maven registry serves: the point the user touched, by x-index and data set.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
