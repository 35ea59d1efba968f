package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gartenix.biqin.R;

/**
 * The InputDialog asking for the reason of a refusal. Confirming with a reason closes it; with an
 * empty one it stays open (the listener tells the user).
 */
public class RefuseReasonDialog extends InputDialog {

	public RefuseReasonDialog(Context context) {
		super(context);
	}

	/** Back and a touch outside close the dialog like its cancel button. */
	public void setDefaultCancel() {
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void setConfirmListener(final ConfirmListener listener) {
		setOnInputListener(new OnInputListener() {
			@Override
			public void onInput(String input) {
				if (listener != null) {
					listener.onClick(findViewById(R.id.tv_dialog_post), input);
				}
				if (!TextUtils.isEmpty(input)) {
					dismiss();
				}
			}
		});
	}

	public void clearInput() {
		EditText input = (EditText) findViewById(R.id.et_dialog_input);
		if (input != null) {
			input.setText("");
		}
	}

	public interface ConfirmListener {
		void onClick(View view, String reason);
	}
}
