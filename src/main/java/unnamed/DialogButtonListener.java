package unnamed;

import android.view.View;

/**
 * The two buttons of a PromptDialog.
 */
public interface DialogButtonListener {

	void onLeftClick(View view);

	void onRightClick(View view);
}
