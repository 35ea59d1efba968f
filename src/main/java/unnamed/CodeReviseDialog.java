/*
 * Wraps an AlertDialog that is shown as soon as this object is constructed, with its window
 * content replaced by the dialog_code_revise layout. It keeps the cancel and confirm text views,
 * and dismiss closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;

public class CodeReviseDialog {

    AlertDialog dialog;
 TextView confirmView;
 TextView cancelView;
 LinearLayout contentLayout;
Context context;


 public CodeReviseDialog(Context context) {
  this.context = context;
  dialog = new AlertDialog.Builder(context).create();
  dialog.show();
  Window window = dialog.getWindow();
  window.setContentView(R.layout.dialog_code_revise);
  cancelView = (TextView) window.findViewById(R.id.tv_dialog_cancel);
  confirmView = (TextView) window.findViewById(R.id.tv_dialog_confirm);

 }

 public void dismiss() {
        dialog.dismiss();
 }


}
