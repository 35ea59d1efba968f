/*
 * Builds its whole view in code: a vertical root holding a height-capped ScrollView of rows, with
 * an optional cancel row appended by initCancelButton, in a full-width window anchored to the
 * bottom. setItems rebuilds the rows from a copy of the list, and each row keeps its own item and
 * index. A tap dismisses the dialog and then calls the listener. The listener is read at tap time,
 * so it may be set before or after the rows are filled. Subclasses can fill the list in their
 * constructor and override onCancelClick.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartenix.biqin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices sliding up from the bottom of the screen. A tap on a row closes the dialog
 * and reports the item and its position. A model is shown by its name, anything else by its
 * text. initCancelButton adds a separate "取消" row below the list.
 */
public class ListPickerDialog<T> extends Dialog {

	/**
	 * Opaque ARGB colours: light grey for the separator lines, dark grey for the row text.
	 */
	private static final int LINE_COLOR = 0xFFE5E5E5;
	private static final int TEXT_COLOR = 0xFF333333;

	private final LinearLayout rootLayout;
	private final LinearLayout itemsLayout;
	private TextView cancelButton;
	private ItemClickListener<T> itemClickListener;

	public ListPickerDialog(Context context) {
		// LoadingDialog supplies the theme; the gravity, animation and size set on the window
		// below decide the placement.
		super(context, R.style.LoadingDialog);
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xFFF2F2F2);

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setBackgroundColor(Color.WHITE);
		// A 1920-pixel-tall screen caps the list at 1152 pixels.
		final int maxHeight = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
		// a long list scrolls instead of covering the screen
		ScrollView scrollView = new ScrollView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// AT_MOST lets a short list take its own height, while a long one stops at
				// maxHeight and scrolls. The height given by the parent is ignored.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
			}
		};
		scrollView.addView(itemsLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootLayout);

		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.BottomAnimationStyle);
			// MATCH_PARENT width makes the sheet span the screen; WRAP_CONTENT height lets the
			// capped list and the cancel row set the height.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/** Adds the "取消" row under the list (once). */
	public void initCancelButton() {
		// The guard stops repeated calls from stacking extra cancel rows.
		if (cancelButton != null) {
			return;
		}
		cancelButton = row(getContext(), "取消");
		cancelButton.setBackgroundColor(Color.WHITE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClick(v);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getContext(), 48));
		// The 6dp margin leaves a strip of the root's grey background visible between the list and
		// the cancel row.
		params.topMargin = DensityUtil.dip2px(getContext(), 6);
		rootLayout.addView(cancelButton, params);
	}

	public void setItemClickListener(ItemClickListener<T> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/** Fills the list with the items and shows the dialog. */
	public void showItems(List<T> items) {
		setItems(items);
		show();
	}

	/** Fills the list without showing it. */
	protected void setItems(List<T> items) {
		// Clearing first means a second call replaces the rows instead of appending to them.
		itemsLayout.removeAllViews();
		// Because the list is copied, later changes to the caller's list do not alter the rows or
		// the positions reported. A null list gives an empty sheet.
		final List<T> shown = items != null ? new ArrayList<>(items) : new ArrayList<T>();
		for (int i = 0; i < shown.size(); i++) {
			// A 1-pixel line goes before each row except the first, so n items get n - 1 lines.
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(LINE_COLOR);
				itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			final T item = shown.get(i);
			// The item and index are copied into finals so each row's listener reports its own
			// row.
			final int position = i;
			TextView row = row(getContext(), textOf(item));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dismiss comes before the callback, so a listener that calls show() again
					// ends with the dialog showing.
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick2(v, item, position);
					}
				}
			});
			itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(getContext(), 48)));
		}
	}

	/** The cancel row closes the dialog. */
	protected void onCancelClick(View view) {
		dismiss();
	}

	private static String textOf(Object item) {
		// BaseModel items show getName(); anything else goes through String.valueOf, so a null
		// item shows "null".
		if (item instanceof BaseModel) {
			return ((BaseModel) item).getName();
		}
		return String.valueOf(item);
	}

	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(TEXT_COLOR);
		row.setSingleLine(true);
		row.setText(text);
		row.setClickable(true);
		return row;
	}

	public interface ItemClickListener<T> {
		void onItemClick2(View view, T item, int position);
	}
}
