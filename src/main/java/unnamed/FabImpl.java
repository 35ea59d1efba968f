/*
 * Builds and animates the shadowed background of a floating action button using a drawn
 * CompatShadowDrawable. setBackgroundDrawable stacks an optional border, a tinted shape and a
 * ripple-tinted shape in a LayerDrawable, wraps that in the shadow drawable and hands it to the
 * shadow delegate. The later tint, ripple and elevation calls change those drawables in place, so
 * they do nothing until setBackgroundDrawable has run. Drawable state changes go to a
 * StateAnimatorList whose animators move the shadow size toward a target elevation. hide and show
 * play view animations and use animState (0 idle, 1 hiding, 2 showing) to ignore repeated
 * requests.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FabImpl extends AbstractFabImpl {
    /**
     * State sets are registered from most to least specific: pressed and focused animate to
     * elevation plus pressedTranslationZ, enabled to elevation, and the empty set to zero.
     */
    private final StateAnimatorList stateListAnimator;
    /**
     * Null until setBackgroundDrawable runs; the elevation listeners and getPadding read it, so
     * they need the background built first.
     */
    CompatShadowDrawable shadowDrawable;

    public FabImpl(VisibilityTrackingButton view, ShadowDelegate delegate, CompatAnimator.Creator animatorCreator) {
        super(view, delegate, animatorCreator);
        stateListAnimator = new StateAnimatorList();
        this.stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, this.createAnimator(new FabImpl.ShadowElevationAnimator()));
        this.stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, this.createAnimator(new FabImpl.ShadowElevationAnimator()));
        this.stateListAnimator.addState(ENABLED_STATE_SET, this.createAnimator(new FabImpl.BaseElevationAnimator()));
        this.stateListAnimator.addState(EMPTY_STATE_SET, this.createAnimator(new FabImpl.ZeroElevationAnimator()));
    }

    @Override
    void setBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth) {
        // Each call rebuilds every layer from scratch, replacing the drawables that earlier tint
        // and ripple calls changed.
        this.shapeDrawable = DrawableTintHelper.wrap(this.createShapeDrawable());
        DrawableTintHelper.setTintList(this.shapeDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableTintHelper.setTintMode(this.shapeDrawable, backgroundTintMode);
        }

        // The ripple layer is a second copy of the shape whose tint shows rippleColor only while
        // pressed or focused and is transparent otherwise.
        rippleDrawable = DrawableTintHelper.wrap(this.createShapeDrawable());
        DrawableTintHelper.setTintList(rippleDrawable, createColorStateList(rippleColor));
        // LayerDrawable draws its first element at the bottom, so the order is border, then shape,
        // then ripple; the border gets the background tint too.
        if (borderWidth > 0) {
            borderDrawable = this.createBorderDrawable(borderWidth, backgroundTint);
            contentBackground = new LayerDrawable(new Drawable[]{borderDrawable, this.shapeDrawable, rippleDrawable});
        } else {
            borderDrawable = null;
            contentBackground = new LayerDrawable(new Drawable[]{this.shapeDrawable, rippleDrawable});
        }
        // Max shadow size is elevation plus pressedTranslationZ, so room is kept for the pressed
        // shadow; for example, elevation 6 and translation 6 give size 6 and max 12.
        shadowDrawable = new CompatShadowDrawable(this.view.getContext(), contentBackground, shadowViewDelegate.getRadius(), this.elevation, this.elevation + this.pressedTranslationZ);
        this.shadowDrawable.setPaddingForCorners(false);
        shadowViewDelegate.setShadowBackground(this.shadowDrawable);
    }

    @Override
    void setBackgroundTintList(ColorStateList tint) {
        if (this.shapeDrawable != null) {
            DrawableTintHelper.setTintList(this.shapeDrawable, tint);
        }

        // The border follows the background tint as well, so both change together.
        if (this.borderDrawable != null) {
            this.borderDrawable.setBorderTint(tint);
        }

    }

    @Override
    void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.shapeDrawable != null) {
            DrawableTintHelper.setTintMode(this.shapeDrawable, tintMode);
        }

    }

    @Override
    void setRippleColor(int rippleColor) {
        if (rippleDrawable != null) {
            DrawableTintHelper.setTintList(rippleDrawable, createColorStateList(rippleColor));
        }

    }

    @Override
    float getElevation() {
        // Returns the stored resting elevation, not the shadow size an animation may be in the
        // middle of.
        return this.elevation;
    }

    @Override
    void onElevationChanged(float elevation, float pressedTranslationZ) {
        if (this.shadowDrawable != null) {
            // After resizing the shadow, updatePadding lets the view make room for the new maximum
            // shadow.
            this.shadowDrawable.setShadowAndMaxShadowSize(elevation, elevation + this.pressedTranslationZ);
            this.updatePadding();
        }

    }

    @Override
    void onDrawableStateChanged(int[] state) {
        // Each drawable-state change of the button goes here, and the list chooses the animator
        // for the matching state set.
        this.stateListAnimator.setState(state);
    }

    @Override
    void jumpDrawableToCurrentState() {
        // Moves straight to the current state's elevation without animating.
        this.stateListAnimator.jumpToCurrentState();
    }

    @Override
    void hide(@Nullable AbstractFabImpl.VisibilityListener listener, final boolean fromUser) {
        // Requests made while the button is already hidden or being hidden are ignored, so the
        // exit animation is not restarted.
        if (!this.isOrWillBeHidden()) {
            // 1 = hiding
            this.animState = 1;
            Animation anim = AnimationUtils.loadAnimation(this.view.getContext(), DesignR.anim.design_fab_out);
            anim.setInterpolator(AnimationHelper.EXIT_INTERPOLATOR);
            anim.setDuration(200L);
            anim.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // animState goes back to idle before the visibility change and the listener
                    // callback.
                    FabImpl.this.animState = 0;
                    // GONE when hidden by the user, INVISIBLE otherwise
                    FabImpl.this.view.setVisibilityInternal(fromUser ? 8 : 4, fromUser);
                    if (listener != null) {
                        listener.onHidden();
                    }

                }
            });
            this.view.startAnimation(anim);
        }

    }

    @Override
    void show(@Nullable AbstractFabImpl.VisibilityListener listener, final boolean fromUser) {
        if (!this.isOrWillBeShown()) {
            // 2 = showing
            this.animState = 2;
            // Unlike hide, which changes visibility only when its animation ends, show makes the
            // view visible (0) first so the enter animation can be seen.
            this.view.setVisibilityInternal(0, fromUser);
            Animation anim = AnimationUtils.loadAnimation(this.view.getContext(), DesignR.anim.design_fab_in);
            anim.setDuration(200L);
            anim.setInterpolator(AnimationHelper.ENTER_INTERPOLATOR);
            anim.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    FabImpl.this.animState = 0;
                    if (listener != null) {
                        listener.onShown();
                    }

                }
            });
            this.view.startAnimation(anim);
        }

    }

    @Override
    void onCompatShadowChanged() {
    }

    @Override
    void getPadding(Rect padding) {
        // Needs setBackgroundDrawable to have run, since shadowDrawable is read without a null
        // check.
        this.shadowDrawable.getPadding(padding);
    }

    /**
     * Each animator runs a fraction from 0 to 1 over 100 ms; the listener turns that fraction into
     * a shadow size.
     */
    private CompatAnimator createAnimator(@NonNull FabImpl.ElevationAnimationListener listener) {
        CompatAnimator animator = animatorCreator.createAnimator();
        animator.setInterpolator(ANIMATION_INTERPOLATOR);
        animator.setDuration(100L);
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        animator.setFloatValues(0.0F, 1.0F);
        return animator;
    }

    /**
     * ColorStateList uses the first matching entry, so the empty set must come last as the
     * catch-all: focused or pressed gives selectedColor, any other state gives 0 (transparent).
     */
    private static ColorStateList createColorStateList(int selectedColor) {
        int[][] states = new int[3][];
        int[] colors = new int[3];
        states[0] = FOCUSED_ENABLED_STATE_SET;
        colors[0] = selectedColor;
        states[1] = PRESSED_ENABLED_STATE_SET;
        colors[1] = selectedColor;
        states[2] = new int[0];
        colors[2] = 0;
        return new ColorStateList(states, colors);
    }

    class ZeroElevationAnimator extends FabImpl.ElevationAnimationListener {
        ZeroElevationAnimator() {
            super();
        }

        @Override
        protected float getTargetElevation() {
            return 0.0F;
        }
    }

    class ShadowElevationAnimator extends FabImpl.ElevationAnimationListener {
        ShadowElevationAnimator() {
            super();
        }

        @Override
        protected float getTargetElevation() {
            // Fields are read when the animation starts, so elevation changes made after
            // construction still apply.
            return elevation + pressedTranslationZ;
        }
    }

    class BaseElevationAnimator extends FabImpl.ElevationAnimationListener {
        BaseElevationAnimator() {
            super();
        }

        @Override
        protected float getTargetElevation() {
            return elevation;
        }
    }

    /**
     * Takes the start size from the first update of each run, not at construction, so an animation
     * that interrupts another starts from wherever the shadow currently is.
     */
    abstract class ElevationAnimationListener extends CompatAnimator.ListenerAdapter implements CompatAnimator.UpdateListener {
        private boolean enabled;
        private float startValue;
        private float endValue;

        private ElevationAnimationListener() {
        }

        @Override
        public void onAnimationUpdate(CompatAnimator animator) {
            if (!enabled) {
                startValue = shadowDrawable.getShadowSize();
                endValue = this.getTargetElevation();
                enabled = true;
            }

            // Linear blend: start 6, target 12 and fraction 0.5 give a shadow size of 9.
            shadowDrawable.setShadowSize(startValue + (endValue - startValue) * animator.getAnimatedFraction());
        }

        @Override
        public void onAnimationEnd(CompatAnimator animator) {
            // Sets the exact target and clears enabled so the next run records a fresh start size.
            shadowDrawable.setShadowSize(endValue);
            enabled = false;
        }

        protected abstract float getTargetElevation();
    }
}
