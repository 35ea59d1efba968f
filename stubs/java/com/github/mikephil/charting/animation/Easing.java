/*
 * Stand-in for MPAndroidChart v2.1.6 (com.github.mikephil.charting.animation.Easing), which no
 * Maven registry serves. Only the easing the app names (EasingOption.Linear) is here; the chart's
 * animations run with it at a constant rate.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    /** The curve an animateX/animateY call follows. */
    public enum EasingOption {
        Linear
    }
}
