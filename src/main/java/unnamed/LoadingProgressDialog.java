/*
 * Loading-indicator dialog built through create, which applies the progress style and layout and
 * centers the window. setMessage then shows or hides the message line and returns the dialog so
 * calls can be chained.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;

/**
 * @Description: android - ui控件 - 自定义加载界面(LoadingProgressDialog)
 */
public class LoadingProgressDialog extends Dialog {

    /**
     * The dialog made by create(); each dialog holds only its own.
     */
    private LoadingProgressDialog instance = null;
    private Context context = null;

    public LoadingProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each call makes a new dialog.
     */
    public static LoadingProgressDialog create(Context context) {
        LoadingProgressDialog instance = new LoadingProgressDialog(context, R.style.CustomProgressDialog);
        // The self-reference is set only here, so dialogs made directly through a constructor keep
        // it null, and setMessageLegacy returns null for them.
        instance.instance = instance;
        instance.setContentView(R.layout.customprogressdialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;

        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (null == instance) return;
    }

    @Deprecated
    public LoadingProgressDialog setMessageLegacy(String strMessage) {
        return instance;
    }

    public LoadingProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // A null or empty message hides the text view so no old text stays visible.
        if (tvMsg != null && !TextUtils.isEmpty(strMessage)) {
            tvMsg.setText(strMessage);
            tvMsg.setVisibility(View.VISIBLE);
        } else if (tvMsg != null) {
            tvMsg.setVisibility(View.GONE);
        }
        return this;
    }
}
