package unnamed;

import android.support.design.widget.StateListAnimator;

/**
 * Runs the animator of the first state set that matches the view's drawable state.
 */
public final class StateAnimatorList {

	private final StateListAnimator animators = new StateListAnimator();

	public void addState(int[] specs, CompatAnimator animator) {
		animators.addState(specs, animator);
	}

	public void setState(int[] state) {
		animators.setState(state);
	}

	/** Ends the running animator at once. */
	public void jumpToCurrentState() {
		animators.jumpToCurrentState();
	}
}
