package unnamed;

/**
 * Animations of the floating button. The design library no longer ships design_fab_in and
 * design_fab_out, so the platform fades take their place.
 */
public final class DesignR {

	public static final class anim {
		public static final int design_fab_in = android.R.anim.fade_in;
		public static final int design_fab_out = android.R.anim.fade_out;
	}
}
