package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.openapi.view.annatation.ContentView;

/**
 * Fragment counterpart of BaseActivity: inflates the @ContentView layout and binds its views and
 * events, and offers the same loading dialog, toolbar, title and navigation helpers.
 */
public class BaseFragment extends Fragment {
    public LoadingProgressDialog progressDialog;
    protected Toolbar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = LoadingProgressDialog.create(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Fragments without @ContentView build their view themselves. For the others every field and
     * event is bound before the root is returned, so onViewCreated can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentView contentView = ActivityHelper.findContentView(getClass());
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        final View root = inflater.inflate(contentView.value(), container, false);
        ActivityHelper.inject(this, Fragment.class, new ActivityHelper.ViewFinder() {
            @Override
            public View findViewById(int id) {
                return root.findViewById(id);
            }
        }, getResources());
        return root;
    }

    /**
     * The toolbar becomes the host activity's action bar, without its own title text.
     */
    public void setToolBar(Toolbar toolBar) {
        this.toolBar = toolBar;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolBar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Writes title_text of this fragment's own view; nothing happens when it has none.
     */
    public void setTitle(String title) {
        View view = getView();
        TextView textView = view == null ? null : (TextView) view.findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }
    }

    public synchronized void progressDialogDismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void progressDialogShow() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void switchToActivity(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void switchToActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(AppConstants.IntentActions.EXTRA_BUNDLE, bundle);
        startActivity(intent);
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void switchToActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtra(AppConstants.IntentActions.EXTRA_BUNDLE, bundle);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
