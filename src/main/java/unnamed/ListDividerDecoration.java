package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider between the rows of a vertical list, drawn with the given drawable (its intrinsic
 * height is the divider's height).
 */
public class ListDividerDecoration extends DividerItemDecoration {

	public ListDividerDecoration(Context context, int drawableRes) {
		super(context, VERTICAL);
		Drawable divider = ContextCompat.getDrawable(context, drawableRes);
		if (divider != null) {
			setDrawable(divider);
		}
	}
}
