package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.ShadowDrawableWrapper;

/**
 * Draws a shadow around the wrapped content (the design library's ShadowDrawableWrapper), under
 * the names the floating button backend uses.
 */
public class CompatShadowDrawable extends ShadowDrawableWrapper {

	public CompatShadowDrawable(Context context, Drawable content, float radius, float shadowSize, float maxShadowSize) {
		super(context, content, radius, shadowSize, maxShadowSize);
	}

	public void setPaddingForCorners(boolean addPaddingForCorners) {
		setAddPaddingForCorners(addPaddingForCorners);
	}

	public void setShadowAndMaxShadowSize(float shadowSize, float maxShadowSize) {
		setShadowSize(shadowSize, maxShadowSize);
	}
}
