/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.components.MarkerView), which no
 * Maven registry serves: a layout drawn by the chart over the point the user touched. The chart
 * calls refreshContent, lays the view out at its natural size, then draws it at the point moved
 * by getXOffset/getYOffset.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the views for the touched entry; called before every draw. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift, in pixels, from the point to the marker's left edge. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift, in pixels, from the point to the marker's top edge. */
    public abstract int getYOffset(float ypos);
}
