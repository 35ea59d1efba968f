/*
 * Lets callers work with CompatAnimator instead of ValueAnimator in callbacks. The update listener
 * is wrapped so it receives this animator. ListenerAdapter's final overrides cast the Animator
 * they get, so a ListenerAdapter attached to an animator of another type throws
 * ClassCastException. Repeat callbacks are not redirected.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A ValueAnimator whose listeners receive it as a CompatAnimator.
 */
public class CompatAnimator extends ValueAnimator {

	public interface Creator {
		CompatAnimator createAnimator();
	}

	public interface UpdateListener {
		void onAnimationUpdate(CompatAnimator animator);
	}

	public void addUpdateListener(final UpdateListener listener) {
		addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Passes CompatAnimator.this, not the callback's argument, so the listener always
				// gets this instance.
				listener.onAnimationUpdate(CompatAnimator.this);
			}
		});
	}

	/** Start, end and cancel callbacks that do nothing; override the ones needed. */
	public abstract static class ListenerAdapter extends AnimatorListenerAdapter {
		public void onAnimationStart(CompatAnimator animator) {
		}

		public void onAnimationEnd(CompatAnimator animator) {
		}

		public void onAnimationCancel(CompatAnimator animator) {
		}

		@Override
		public final void onAnimationStart(Animator animation) {
			onAnimationStart((CompatAnimator) animation);
		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			onAnimationEnd((CompatAnimator) animation);
		}

		@Override
		public final void onAnimationCancel(Animator animation) {
			onAnimationCancel((CompatAnimator) animation);
		}
	}
}
