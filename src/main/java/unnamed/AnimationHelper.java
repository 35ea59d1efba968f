package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Interpolators of the floating button's show (enter) and hide (exit) animations.
 */
public class AnimationHelper {

	public static final Interpolator ENTER_INTERPOLATOR = new LinearOutSlowInInterpolator();
	public static final Interpolator EXIT_INTERPOLATOR = new FastOutLinearInInterpolator();

	/** An AnimationListener whose callbacks do nothing; override the ones needed. */
	public static class SimpleAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
