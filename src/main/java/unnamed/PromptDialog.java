/*
 * Builds the whole prompt view tree in code from a Builder's values: a white rounded panel holding
 * the title, the message, a divider and a row of two equal-width buttons split by a one-pixel
 * line. The constructor reads the Builder's fields directly. It wires both click handlers to the
 * same builder object, and sizes the window only after the content view is set. showDialog and
 * dismissDialog wrap show and dismiss with an isShowing check, so repeated calls do nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;

/**
 * A centered prompt with a title, a message and two buttons side by side, made with Builder.
 * The size is a share of the screen (widthRatio, heightRatio); colors are color resource ids.
 * The buttons report to the DialogButtonListener, which closes the dialog itself; without a
 * listener a button only closes it.
 */
public class PromptDialog extends Dialog {

	/**
	 * Fallback used by color() when a color resource id is 0. That is the case whenever the
	 * matching Builder setter was never called, since the int fields default to 0.
	 */
	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	/**
	 * Shared by both dividers: the horizontal line above the buttons and the vertical one between
	 * them.
	 */
	private static final int LINE_COLOR = 0xFFE5E5E5;

	protected PromptDialog(final Builder builder) {
		super(builder.context, R.style.LoadingDialog);
		Context context = builder.context;
		// One Builder flag drives both the back key and the outside touch, and it is true unless
		// cancelable(false) was called.
		setCancelable(builder.cancelable);
		setCanceledOnTouchOutside(builder.cancelable);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// GradientDrawable gives the panel 8 dp rounded corners, which a plain color background
		// could not.
		background.setCornerRadius(dp(context, 8));
		root.setBackgroundDrawable(background);

		TextView titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		// No bottom padding, because the message view below adds its own 12 dp top padding.
		titleView.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), 0);
		titleView.setTextColor(color(context, builder.titleColor));
		titleView.setText(builder.title);
		// A null or empty title is GONE, so it takes no space and the message starts at the top of
		// the panel.
		titleView.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView contentView = new TextView(context);
		contentView.setGravity(Gravity.CENTER);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentView.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
		// An unset contentColor resolves to DEFAULT_TEXT_COLOR through color().
		contentView.setTextColor(color(context, builder.contentColor));
		contentView.setText(builder.content);
		// takes the height the buttons leave when the dialog has a fixed height
		root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		View line = new View(context);
		line.setBackgroundColor(LINE_COLOR);
		// The height is 1 raw pixel, not dp, so the line stays hairline on every density.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		TextView leftButton = button(context, builder.leftText, builder.leftTextColor);
		TextView rightButton = button(context, builder.rightText, builder.rightTextColor);
		// Width 0 with weight 1 on both buttons splits what the 1 px divider leaves equally. For
		// example, a 301 px row gives each button 150 px.
		buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		View buttonLine = new View(context);
		buttonLine.setBackgroundColor(LINE_COLOR);
		buttons.addView(buttonLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		// The button row has a fixed 46 dp height, so only the message grows or shrinks with the
		// dialog height.
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 46)));

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read from the builder at click time. When it is set, nothing
				// here dismisses the dialog.
				if (builder.listener != null) {
					builder.listener.onLeftClick(v);
				} else {
					dismiss();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.listener != null) {
					builder.listener.onRightClick(v);
				} else {
					dismiss();
				}
			}
		});

		// The content must be set before setLayout so the window sizes the final view tree.
		setContentView(root);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Multiplies before dividing to keep integer precision. For example, 1080 px with ratio
		// 0.65f gives 702, and a ratio of 0 or less gives 1080 * 3 / 4 = 810.
		int width = builder.widthRatio > 0 ? (int) (metrics.widthPixels * builder.widthRatio)
				: metrics.widthPixels * 3 / 4;
		// The float product is truncated: 1920 px with 0.23f gives 441.6, stored as 441. Any ratio
		// of 0 or less keeps WRAP_CONTENT.
		int height = builder.heightRatio > 0 ? (int) (metrics.heightPixels * builder.heightRatio)
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		Window window = getWindow();
		if (window != null) {
			window.setLayout(width, height);
		}
	}

	public void showDialog() {
		// Guarded so a second call on a showing dialog does nothing.
		if (!isShowing()) {
			show();
		}
	}

	public void dismissDialog() {
		// Only dismisses a dialog that is showing.
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * Builds the shared button look: centered 16 sp text whose color follows the same
	 * 0-means-default rule as the title.
	 */
	private static TextView button(Context context, String text, int colorRes) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(color(context, colorRes));
		button.setText(text);
		button.setClickable(true);
		return button;
	}

	private static int color(Context context, int colorRes) {
		// A 0 id means the setter was never called, so the default gray is used instead of a
		// resource lookup.
		return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : DEFAULT_TEXT_COLOR;
	}

	private static int dp(Context context, float dp) {
		// Every size in this class goes through this helper, so all values given are in dp.
		return DensityUtil.dip2px(context, dp);
	}

	/**
	 * Collects settings through chained setters. Each build() call creates a new dialog from the
	 * values current at that moment.
	 */
	public static class Builder {
		private final Context context;
		private float heightRatio;
		private float widthRatio;
		/**
		 * True by default, unlike the other fields, which start at 0 or null.
		 */
		private boolean cancelable = true;
		private String title;
		private int titleColor;
		private String content;
		private int contentColor;
		private String leftText;
		private int leftTextColor;
		private String rightText;
		private int rightTextColor;
		/**
		 * When null, both buttons only dismiss the dialog.
		 */
		private DialogButtonListener listener;

		/**
		 * The context is used for the dialog theme, every view and the display metrics that size
		 * the window.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/** Share of the screen height, e.g. 0.23f; 0 fits the content. */
		public Builder heightRatio(float heightRatio) {
			this.heightRatio = heightRatio;
			return this;
		}

		/** Share of the screen width, e.g. 0.65f; 0 gives three quarters. */
		public Builder widthRatio(float widthRatio) {
			this.widthRatio = widthRatio;
			return this;
		}

		/** Whether back and a touch outside close the dialog. */
		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder titleColor(int colorRes) {
			this.titleColor = colorRes;
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder contentColor(int colorRes) {
			this.contentColor = colorRes;
			return this;
		}

		public Builder leftText(String leftText) {
			this.leftText = leftText;
			return this;
		}

		public Builder leftTextColor(int colorRes) {
			this.leftTextColor = colorRes;
			return this;
		}

		public Builder rightText(String rightText) {
			this.rightText = rightText;
			return this;
		}

		public Builder rightTextColor(int colorRes) {
			this.rightTextColor = colorRes;
			return this;
		}

		public Builder listener(DialogButtonListener listener) {
			this.listener = listener;
			return this;
		}

		public PromptDialog build() {
			return new PromptDialog(this);
		}
	}
}
