/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.utils.ViewPortHandler), which no
 * Maven registry serves: the chart's zoom and pan, kept as a matrix. Only the horizontal scale
 * and translation are used; the scale never goes below 1 (the whole x range on screen).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];

    /** Takes over newMatrix as the chart's zoom and pan; redraws the chart when invalidate is set. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        matrix.set(newMatrix);
        matrix.getValues(values);
        if (values[Matrix.MSCALE_X] < 1f) {
            values[Matrix.MSCALE_X] = 1f;
        }
        if (values[Matrix.MTRANS_X] > 0f) {
            values[Matrix.MTRANS_X] = 0f;
        }
        matrix.setValues(values);
        if (invalidate) {
            chart.invalidate();
        }
        return matrix;
    }

    public float getScaleX() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** Sets scale and translation directly; the translation is kept within [-maxShift, 0]. */
    public void setScaleAndTransX(float scaleX, float transX, float maxShift) {
        matrix.getValues(values);
        values[Matrix.MSCALE_X] = Math.max(1f, scaleX);
        values[Matrix.MTRANS_X] = Math.max(-Math.max(0f, maxShift), Math.min(0f, transX));
        matrix.setValues(values);
    }
}
