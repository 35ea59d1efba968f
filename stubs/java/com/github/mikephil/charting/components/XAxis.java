/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.components.XAxis), which no
 * Maven registry serves: the label axis along the top or bottom of a line chart.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Which edge of the chart the x labels are written along. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /**
     * Smallest gap, in characters, between two written x labels; labels in between are left out
     * so that the written ones keep this gap.
     */
    public void setSpaceBetweenLabels(int spaceCharacters) {
        this.spaceBetweenLabels = spaceCharacters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
