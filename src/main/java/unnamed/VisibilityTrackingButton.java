package unnamed;

import android.content.Context;
import android.support.design.widget.VisibilityAwareImageButton;
import android.util.AttributeSet;

/**
 * An ImageButton that tells visibility set by the user apart from visibility set by animations.
 */
public class VisibilityTrackingButton extends VisibilityAwareImageButton {

	public VisibilityTrackingButton(Context context) {
		super(context);
	}

	public VisibilityTrackingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VisibilityTrackingButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public final void setVisibilityInternal(int visibility, boolean fromUser) {
		internalSetVisibility(visibility, fromUser);
	}
}
