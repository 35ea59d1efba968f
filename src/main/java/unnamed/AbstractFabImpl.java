/*
 * Supplies the shared state and helpers that every floating-button implementation builds on: the
 * button view, its shadow delegate, the animator factory, the background drawables and the
 * elevation values. Subclasses fill in the abstract hooks for background, tint, elevation,
 * drawable state and show/hide. updatePadding asks the subclass for the shadow's padding and hands
 * it to the shadow delegate. The two visibility queries combine the view's current visibility with
 * animState, so callers learn where a running animation will end rather than where the view is
 * now.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.CircularBorderDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

/**
 * Backend of a floating action button: builds its background (oval shape, ripple, optional
 * border) and shows or hides it. animState is 0 when idle, 1 while hiding and 2 while showing.
 * Subclasses that return true from requirePreDrawListener get onPreDraw before every draw.
 */
public abstract class AbstractFabImpl {

	static final Interpolator ANIMATION_INTERPOLATOR = new FastOutLinearInInterpolator();

	/**
	 * When these arrays are used as state-list specs, the first matching entry wins, so the
	 * pressed and focused sets must come before ENABLED_STATE_SET, and the empty set, which
	 * matches any state, must come last.
	 */
	static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
	static final int[] FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
	static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
	static final int[] EMPTY_STATE_SET = new int[0];

	/**
	 * Subclasses must put this back to 0 when an animation ends or is cancelled; otherwise
	 * isOrWillBeHidden and isOrWillBeShown keep reporting the outcome of an animation that is no
	 * longer running.
	 */
	int animState = 0;

	final VisibilityTrackingButton view;
	final ShadowDelegate shadowViewDelegate;
	final CompatAnimator.Creator animatorCreator;

	Drawable shapeDrawable;
	Drawable rippleDrawable;
	CircularBorderDrawable borderDrawable;
	Drawable contentBackground;

	float elevation;
	float pressedTranslationZ;

	/**
	 * One Rect is reused by every updatePadding call, so getPadding implementations cannot assume
	 * it starts empty.
	 */
	private final Rect tmpRect = new Rect();

	AbstractFabImpl(VisibilityTrackingButton view, ShadowDelegate shadowViewDelegate, CompatAnimator.Creator animatorCreator) {
		this.view = view;
		this.shadowViewDelegate = shadowViewDelegate;
		this.animatorCreator = animatorCreator;
		// This runs inside the base constructor, before any subclass constructor body or field
		// initializer, so an override must not depend on the subclass's own fields.
		if (requirePreDrawListener()) {
			view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					AbstractFabImpl.this.onPreDraw();
					// Returning true lets the current draw pass go ahead; false would cancel it.
					return true;
				}
			});
		}
	}

	abstract void setBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth);

	abstract void setBackgroundTintList(ColorStateList tint);

	abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

	abstract void setRippleColor(int rippleColor);

	abstract float getElevation();

	abstract void onElevationChanged(float elevation, float pressedTranslationZ);

	abstract void onDrawableStateChanged(int[] state);

	abstract void jumpDrawableToCurrentState();

	abstract void hide(VisibilityListener listener, boolean fromUser);

	abstract void show(VisibilityListener listener, boolean fromUser);

	abstract void onCompatShadowChanged();

	/**
	 * Implementations must set all four sides of the given Rect, because it still holds the values
	 * from the previous call.
	 */
	abstract void getPadding(Rect padding);

	boolean requirePreDrawListener() {
		return false;
	}

	void onPreDraw() {
	}

	/** Passes the padding the shadow needs to the view. */
	final void updatePadding() {
		Rect rect = tmpRect;
		getPadding(rect);
		// The shadow delegate receives the padding in left, top, right, bottom order, exactly as
		// getPadding wrote it.
		shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** A white oval; the background tint colors it. */
	GradientDrawable createShapeDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(Color.WHITE);
		return drawable;
	}

	/**
	 * The four stroke gradient colors come from the design library's color resources. The border
	 * is tinted with the same list as the background, so the border follows a later change of tint
	 * only if the caller updates both.
	 */
	CircularBorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
		Context context = view.getContext();
		CircularBorderDrawable border = new CircularBorderDrawable();
		border.setGradientColors(
				ContextCompat.getColor(context, android.support.design.R.color.design_fab_stroke_top_outer_color),
				ContextCompat.getColor(context, android.support.design.R.color.design_fab_stroke_top_inner_color),
				ContextCompat.getColor(context, android.support.design.R.color.design_fab_stroke_end_inner_color),
				ContextCompat.getColor(context, android.support.design.R.color.design_fab_stroke_end_outer_color));
		border.setBorderWidth(borderWidth);
		border.setBorderTint(backgroundTint);
		return border;
	}

	/** True while hiding, or when hidden and not being shown. */
	boolean isOrWillBeHidden() {
		// Worked cases: visible and animState 1 gives true; visible and 0 gives false; not visible
		// and 2 gives false; not visible and 0 gives true.
		if (view.getVisibility() == View.VISIBLE) {
			return animState == 1;
		}
		return animState != 2;
	}

	/** True while showing, or when visible and not being hidden. */
	boolean isOrWillBeShown() {
		// This mirrors isOrWillBeHidden. For example, not visible and animState 2 gives true,
		// while visible and animState 1 gives false.
		if (view.getVisibility() != View.VISIBLE) {
			return animState == 2;
		}
		return animState != 1;
	}

	public interface VisibilityListener {
		void onShown();

		void onHidden();
	}
}
