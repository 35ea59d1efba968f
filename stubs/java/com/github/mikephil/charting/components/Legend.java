/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.components.Legend), which no
 * Maven registry serves: the key under the chart naming each data set next to a sample of its
 * colour.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /** The sample drawn before each label. */
    public enum LegendForm {
        SQUARE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
