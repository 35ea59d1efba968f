package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down list of choices under an anchor view. A tap on a row closes it and reports the
 * position and the item; a touch outside closes it.
 */
public class SelectPopupWindow<T> extends PopupWindow {

	private static final int LINE_COLOR = 0xFFE5E5E5;
	private static final int TEXT_COLOR = 0xFF333333;

	private ItemClickListener<T> itemClickListener;

	public SelectPopupWindow(Context context, List<T> items) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtil.dip2px(context, 16);
		for (int i = 0; items != null && i < items.size(); i++) {
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(LINE_COLOR);
				layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			final T item = items.get(i);
			final int position = i;
			TextView row = new TextView(context);
			row.setGravity(Gravity.CENTER);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.setTextColor(TEXT_COLOR);
			row.setPadding(padding, 0, padding, 0);
			row.setText(item instanceof BaseModel ? ((BaseModel) item).getName() : String.valueOf(item));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onClick(v, position, item);
					}
				}
			});
			layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 42)));
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background is what lets a touch outside close the window
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setItemClickListener(ItemClickListener<T> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/** Shows the list under the anchor, at least as wide as it. */
	public void showPopup(View anchor) {
		getContentView().setMinimumWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}

	public interface ItemClickListener<T> {
		void onClick(View view, int position, T data);
	}
}
