package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;

/**
 * Shows and hides a floating button by animating its scale and alpha between 0 and 1 over 200 ms.
 * It also keeps the button's shadow and border drawables counter-rotated to the view's rotation.
 * hide and show return at once if the inherited isOrWillBeHidden or isOrWillBeShown check passes.
 * While animating they set the shared animState to 1 or 2, and reset it to 0 when the animation
 * ends. Before the view is laid out, or in edit mode, the change is applied at once without
 * animation. onPreDraw, enabled by requirePreDrawListener, compares the rotation each frame and
 * calls applyRotation when it changes.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScaleVisibilityAnimator extends FabImpl {
    /**
     * Rotation seen at the last pre-draw; it is seeded in the constructor, so applyRotation only
     * runs once the rotation actually differs from the construction value.
     */
    private float lastRotation;
    public ScaleVisibilityAnimator(VisibilityTrackingButton view, ShadowDelegate shadowDelegate, CompatAnimator.Creator animatorCreator) {
        super(view, shadowDelegate, animatorCreator);

        this.lastRotation = this.view.getRotation();
    }

    @Override
    boolean requirePreDrawListener() {
        // Opts in to onPreDraw callbacks, which rotation tracking depends on.
        return true;
    }

    @Override
    void onPreDraw() {
        float currentRotation = this.view.getRotation();
        if(this.lastRotation != currentRotation) {
            this.lastRotation = currentRotation;
            this.applyRotation();
        }
    }

    @Override
    void hide(@Nullable final AbstractFabImpl.VisibilityListener listener, final boolean fromUser) {
        if(!this.isOrWillBeHidden()) {
            // Any running animation is cancelled before a new one starts, so two animations never
            // drive scale and alpha at the same time.
            this.view.animate().cancel();
            if(this.isViewReady()) {
                this.animState = 1;
                this.view.animate().scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(200L).setInterpolator(AnimationHelper.EXIT_INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
                    // Set when a later show cancels this hide, so onAnimationEnd skips the final
                    // visibility change and onHidden; a cancelled hide never leaves the view
                    // hidden.
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        ScaleVisibilityAnimator.this.view.setVisibilityInternal(0, fromUser);
                        this.cancelled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        this.cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // animState is reset whether or not the hide completed.
                        ScaleVisibilityAnimator.this.animState = 0;
                        if(!this.cancelled) {
                            // The final visibility depends on fromUser, and onHidden fires only
                            // after the visibility has been set.
                            ScaleVisibilityAnimator.this.view.setVisibilityInternal(fromUser?8:4, fromUser);
                            if(listener != null) {
                                listener.onHidden();
                            }
                        }

                    }
                });
            } else {
                this.view.setVisibilityInternal(fromUser?8:4, fromUser);
                if(listener != null) {
                    listener.onHidden();
                }
            }
        }

    }

    @Override
    void show(@Nullable final AbstractFabImpl.VisibilityListener listener, final boolean fromUser) {
        if(!this.isOrWillBeShown()) {
            this.view.animate().cancel();
            if(this.isViewReady()) {
                this.animState = 2;
                // Only a view that is not yet visible is reset to zero scale and alpha. A view
                // still partly shrunk from a cancelled hide grows from its current size instead of
                // jumping to zero.
                if(this.view.getVisibility() != 0) {
                    this.view.setAlpha(0.0F);
                    this.view.setScaleY(0.0F);
                    this.view.setScaleX(0.0F);
                }

                this.view.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(200L).setInterpolator(AnimationHelper.ENTER_INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ScaleVisibilityAnimator.this.view.setVisibilityInternal(0, fromUser);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ScaleVisibilityAnimator.this.animState = 0;
                        if(listener != null) {
                            listener.onShown();
                        }

                    }
                });
            } else {
                // Not ready: jump straight to full scale and alpha, so any later hide animation
                // starts from the shown state.
                this.view.setVisibilityInternal(0, fromUser);
                this.view.setAlpha(1.0F);
                this.view.setScaleY(1.0F);
                this.view.setScaleX(1.0F);
                if(listener != null) {
                    listener.onShown();
                }
            }
        }

    }

    private boolean isViewReady() {
        // A view that is not laid out has no measured size to animate, and edit mode is the layout
        // preview, so both fall back to immediate changes.
        return ViewCompat.isLaidOut(this.view) && !this.view.isInEditMode();
    }

    private void applyRotation() {
        // on API 19 a software layer is used while the rotation is not a multiple of 90 degrees
        if(Build.VERSION.SDK_INT == 19) {
            // For example, 45 degrees gives 45 % 90 = 45, so the software layer is set; 180 gives
            // 0, so the layer is removed again.
            if(this.lastRotation % 90.0F != 0.0F) {
                if(this.view.getLayerType() != 1) {
                    this.view.setLayerType(1, null);
                }
            } else if(this.view.getLayerType() != 0) {
                this.view.setLayerType(0, null);
            }
        }

        if(this.shadowDrawable != null) {
            // The shadow and border get the negated rotation of the view.
            this.shadowDrawable.setRotation(-this.lastRotation);
        }

        if(this.borderDrawable != null) {
            this.borderDrawable.setRotation(-this.lastRotation);
        }

    }
}
