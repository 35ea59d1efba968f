package unnamed;

import android.graphics.drawable.Drawable;

/**
 * What the floating button backend needs from its view to draw a shadow.
 */
public interface ShadowDelegate {

	/** Corner radius of the button. */
	float getRadius();

	void setShadowBackground(Drawable background);

	/** Space the shadow takes on each side. */
	void setShadowPadding(int left, int top, int right, int bottom);
}
