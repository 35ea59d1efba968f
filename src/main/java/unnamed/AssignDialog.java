/*
 * Presents a chaining builder over PromptDialog.Builder: each setter forwards to the matching
 * shorter-named PromptDialog.Builder method and returns this builder. build hands the filled
 * builder to the private constructor, which passes it to PromptDialog's constructor, so the
 * Builder is the only way to create an AssignDialog.
 */
package unnamed;

import android.content.Context;

/**
 * A PromptDialog built under the longer setter names of AssignDialog.Builder.
 */
public class AssignDialog extends PromptDialog {

	private AssignDialog(PromptDialog.Builder builder) {
		super(builder);
	}

	public static class Builder {
		/**
		 * Every setter writes into this one builder, so a later setter call overrides an earlier
		 * one of the same kind.
		 */
		private final PromptDialog.Builder prompt;

		public Builder(Context context) {
			prompt = new PromptDialog.Builder(context);
		}

		public Builder setHeightScale(float scale) {
			prompt.heightRatio(scale);
			return this;
		}

		public Builder setWidthScale(float scale) {
			prompt.widthRatio(scale);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			prompt.cancelable(cancelable);
			return this;
		}

		public Builder setTitle(String title) {
			prompt.title(title);
			return this;
		}

		public Builder setTitleColor(int colorRes) {
			prompt.titleColor(colorRes);
			return this;
		}

		public Builder setContent(String content) {
			prompt.content(content);
			return this;
		}

		public Builder setContentColor(int colorRes) {
			prompt.contentColor(colorRes);
			return this;
		}

		public Builder setLeftButtonText(String text) {
			prompt.leftText(text);
			return this;
		}

		public Builder setLeftButtonTextColor(int colorRes) {
			prompt.leftTextColor(colorRes);
			return this;
		}

		public Builder setRightButtonText(String text) {
			prompt.rightText(text);
			return this;
		}

		public Builder setRightButtonTextColor(int colorRes) {
			prompt.rightTextColor(colorRes);
			return this;
		}

		public Builder setOnClickListener(AssignDialogListener listener) {
			prompt.listener(listener);
			return this;
		}

		public AssignDialog build() {
			// Each call creates a new dialog from the builder's current settings; calling build
			// again after more setter calls gives a dialog with those changes included.
			return new AssignDialog(prompt);
		}
	}
}
