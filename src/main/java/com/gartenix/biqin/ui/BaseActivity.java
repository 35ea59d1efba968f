/*
 * Base screen for the app. On create, each instance locks to portrait, builds a cancelable loading
 * dialog and enrolls in MApplication's activity list, and it leaves that list on destroy. Extras
 * between screens travel as one Bundle under INTENT_BUNDLE, written by the switchToActivity
 * helpers and read back by getIntentBundle. The logged-in user and the session id are written into
 * saved state, and the user is rebuilt from it on restore. It also provides title and left-icon
 * helpers, page reporting to LogUtils, slide animations and a bounded in-memory event log.
 */
package com.gartenix.biqin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ActivityHelper;
import unnamed.AppConstants;
import unnamed.FileUtil;
import unnamed.JsonMapper;
import unnamed.LoadingProgressDialog;
import unnamed.LogUtils;
import unnamed.Logger2;

public class BaseActivity extends AppCompatActivity {
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String KEY_TIME = "time";
    public static final String KEY_SECTION = "section";

    public static final int TYPE_REAL_TIME = 1;
    public static final int TYPE_HISTORY_CLASS = 2;
    public static final int TYPE_HISTORY_INSTRUCTOR = 3;
    public static final int TYPE_HISTORY_TEACHER = 4;

    protected int activityType;

    protected Toolbar toolBar;

    /**
     * Holds the event log written by logEvent, trimmed from the front by dropping its oldest lines
     * once it passes maxLogLength characters.
     */
    StringBuffer logBuffer =new StringBuffer("");
    private final int  maxLogLength = 3000;
    public LoadingProgressDialog progressDialog;
    private View focusView;
    private boolean forbitRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityHelper.init(this);
        progressDialog = LoadingProgressDialog.create(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        ((MApplication) getApplication()).addActivity(this);
    }

    /**
     * Returns an empty Bundle when the intent has none, so callers can read keys without a null
     * check.
     */
    protected Bundle getIntentBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * Turns off the action bar's own title; setTitle writes to the title_text view instead.
     */
    public void setToolBar(Toolbar toolBar){
        this.toolBar = toolBar;
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.verbose("onRestoreInstanceState", savedInstanceState.toString());
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the user only when the static one is null. A parse failure is printed and
        // leaves it null.
        String userData = savedInstanceState.getString("userData");
        if (AppConstants.currentUser == null && !TextUtils.isEmpty(userData)) {
            try {
                AppConstants.currentUser = JsonMapper.fromJson(userData, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (AppConstants.currentUser != null) {
            // Saved as User.toString(), which onRestoreInstanceState parses with
            // JsonMapper.fromJson, so that string must be JSON in a form fromJson reads.
            outState.putString("userData", AppConstants.currentUser.toString());
        }
        if (FileUtil.sessionId != null) {
            outState.putString("sessionId", FileUtil.sessionId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides the window title so the text goes to title_text. A layout without that view
        // ignores the call.
        TextView textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        TextView textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(titleId);
        }
    }

    public void setLeftIcon(int iconId, View.OnClickListener listener) {
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        if (leftIcon != null) {
            leftIcon.setImageResource(iconId);
            leftIcon.setOnClickListener(listener);
        }
    }

    public void setLeftIconInvisible() {
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        if (leftIcon != null) {
            leftIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Synchronized so show and dismiss calls on one screen do not interleave. Any exception is
     * printed instead of thrown.
     */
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

    /**
     * Only this overload and the ones taking in and out animations apply a transition. The
     * push_left pair here is the forward counterpart of the push_right pair in onBackPressed.
     */
    public void switchToActivity(Class<?> clazz) {
        this.startActivity(new Intent(BaseActivity.this, clazz));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    public void switchToActivity(Context context, Class<?> clazz) {
        this.startActivity(new Intent(context, clazz));
    }

    public void switchToActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        intent.putExtra("INTENT_BUNDLE", bundle);
        this.startActivity(intent);
    }


    public void switchToActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("INTENT_BUNDLE", bundle);
        this.startActivity(intent);
    }

    public void switchToActivityForResult(Context context, Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtra("INTENT_BUNDLE", bundle);
            // The bundle goes in twice: nested under INTENT_BUNDLE for getIntentBundle, and
            // flattened into the extras for screens that read keys straight from the intent.
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void switchToActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (bundle != null) {
            intent.putExtra("INTENT_BUNDLE", bundle);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void switchToActivityForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivityForResult(intent, requestCode);
    }

    public void switchToActivityForResult(Context context, Class<?> clazz, int requestCode) {
        Intent intent = new Intent(context, clazz);
        startActivityForResult(intent, requestCode);
    }

    public void switchToActivity(Context context, Class<?> clazz, int in, int out) {
        this.startActivity(new Intent(context, clazz));
        overridePendingTransition(in, out);
    }

    public void switchToActivity(Context context, Class<?> clazz, Bundle bundle, int in, int out) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("INTENT_BUNDLE", bundle);
        this.startActivity(intent);
        overridePendingTransition(in, out);
    }

    public void setActivityType(int type) {
        activityType = type;
    }


    protected void logEvent(int flag, String logMsg) {
        Log.d("TAG", "receive event: " + flag+", "+logMsg);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        String date = sDateFormat.format(new Date(System.currentTimeMillis()));

        // 超出长度时从头部按行删除旧日志
        while(logBuffer.length() > maxLogLength){
            // Entries start with a newline, so a newline at index 0 deletes just that character
            // and the next pass deletes up to the following newline. For example, from
            // "\n[a]x\n[b]y" the oldest entry "[a]x" goes in two passes. Text with no newline
            // stops the loop. The check runs before appending, so the buffer can exceed 3000
            // characters by one entry.
            int start = logBuffer.indexOf("\n");
            if(start < 0){
                break;
            }
            if(start == 0){
                start = 1;
            }
            logBuffer = logBuffer.delete(0,start);
        }

        // Each entry is a newline, the HH:mm:ss.SSS time in brackets and the message, e.g.
        // "\n[09:15:02.120]saved".
        logBuffer = logBuffer.append("\n["+date+"]"+logMsg);


    }

    /**
     * Handles only the left_icon id, by going back; other ids are ignored.
     */
    public void onClick_Event(View view) {

        switch (view.getId()) {
            case R.id.left_icon:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPagePause in onPause for each screen.
        LogUtils.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.onPagePause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the push_right animation applies to the finish that back triggers.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void clearFocusView() {
        focusView = null;
    }

    @Override
    protected void onDestroy() {
        // Leaving the list here keeps exitApp and finishActivities from reaching destroyed
        // screens.
        super.onDestroy();
        ((MApplication) getApplication()).removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any loading dialog still showing is closed when the screen stops, so callers must show
        // it again after returning.
        if (progressDialog !=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void setForbitRestartApp(boolean forbitRestartApp) {
        this.forbitRestart = forbitRestartApp;
    }
}
