/*
 * Lets the user send feedback once per calendar day. onCreate reads a boolean flag stored through
 * DensityUtil under a key built from today's date; if it is set, the editor and submit button are
 * hidden and the empty text is shown instead. The submit button sends the typed text through the
 * app's API request object. onStart and onFinish show and hide the progress dialog, and onSuccess
 * passes the reply to handleSubmitResponse, which on status 0 saves today's flag and switches to
 * the same hidden state.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.packet.FeedbackSubmitRequest;
import com.gartenix.business.packet.FeedbackSubmitResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DensityUtil;

/**
 * 意见
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {// 意见

    /**
     * Request id passed to send(); onSuccess does not check it.
     */
    private final int REQUEST_SUBMIT = 1;
    @Resource(R.id.btn_right)
    private Button submitButton;
    @Resource(R.id.et_feedback)
    private EditText feedbackEdit;
    @Resource(R.id.tv_feedback_empty)
    private TextView emptyText;
    @Resource(R.id.ll_feedback_edit)
    private LinearLayout editLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见");

        Date date = new Date();
        // The key is "feedback_" plus today's yyyy-MM-dd date, so a new day reads a fresh key and
        // the editor shows again.
        boolean hasClicked = DensityUtil.getBoolean(this, "feedback_" + new SimpleDateFormat("yyyy-MM-dd").format(date));
        if(hasClicked) {
            emptyText.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick(R.id.btn_right)
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.btn_right:
                FeedbackSubmitRequest request = new FeedbackSubmitRequest();
                // The text is sent exactly as typed; nothing here checks its length or content.
                request.getQuery().setContent(feedbackEdit.getText().toString());
                MApplication.apiRequest.send(request, this, REQUEST_SUBMIT);
                break;
        }
    }

    private void handleSubmitResponse(FeedbackSubmitResponse response) {
        // A non-zero status leaves the form visible so the user can send again.
        if(response.getQuery().getStatus() == 0) {
            Date date = new Date();
            // The key is built from the date when the reply arrives, which is the key onCreate
            // reads for that same day.
            DensityUtil.putBoolean(FeedbackActivity.this, "feedback_" + new SimpleDateFormat("yyyy-MM-dd").format(date), true);
            emptyText.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }

    public void onSuccess(FeedbackSubmitResponse response, int method) {
        handleSubmitResponse(response);
    }

    public void onStart(int method) {
        progressDialogShow();
    }

    public void onFinish(int method) {
        progressDialogDismiss();
    }
}
