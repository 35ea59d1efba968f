/*
 * Shows a scoring-rules fragment and lets the user switch it between viewing and editing with the
 * toolbar's right button. The first press enters editing. The second press reads the entered
 * scores back from the fragment, submits them with request code 1 and returns to viewing, unless
 * the input is rejected. The request callbacks show and hide a progress dialog and report the
 * outcome with toasts.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.packet.ScoreRulesSubmitRequest;
import com.gartenix.business.packet.ScoreRulesSubmitResponse;
import com.gartenix.business.query.RuleRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.ToastUtils2;
import android.support.v4.app.FragmentTransaction;
import unnamed.CodeOfPointsFragment;

@ContentView(R.layout.activity_teaching)
public class ScoreEditActivity extends BaseActivity {


    @Resource(R.id.btn_right)
    private Button rightButton;

    /**
     * True while the button offers to start editing; onEdit flips it on each accepted press.
     */
    private boolean isEditModel = true;
    private CodeOfPointsFragment fragment1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the fragment manager restored under this tag is reused, so recreating the
        // activity does not add a second copy.
        fragment1 = (CodeOfPointsFragment) getSupportFragmentManager().findFragmentByTag("fragment1");
        if (fragment1 == null) {
            fragment1 = new CodeOfPointsFragment();
            replaceFragment(fragment1, "fragment1");
        }
        setTitle("评分");
        rightButton.setText("编辑");
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the fragment to the content container under the given tag, which is the tag onCreate
     * looks up on a later creation.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_teaching_content, fragment, tag);
        transaction.commit();
    }

    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.btn_right:
                onEdit();
                break;

        }
    }

    /**
     * Two-state toggle: entering edit shows the fragment's buttons, leaving it hides them and
     * submits.
     */
    private void onEdit() {
        if (isEditModel) {
            rightButton.setText("完成");
            isEditModel = false;
            fragment1.showBtn();
        } else {
            RuleRequestQuery query = fragment1.getScore();
            // A null query means the fragment rejected the input; returning here keeps edit mode,
            // so the user can correct the values and press again.
            if (query == null) {
                ToastUtils2.show(this, "数据输入不对，请重新输入");
                return;
            }
            // Edit mode ends as soon as the request is sent, without waiting for the reply.
            fragment1.hideBtn();
            submitScore(query);
            rightButton.setText("编辑");
            isEditModel = true;
        }
    }

    private void submitScore(RuleRequestQuery query) {
        ScoreRulesSubmitRequest request = new ScoreRulesSubmitRequest();
        request.setQuery(query);
        MApplication.apiRequest.send(request, this, 1);
    }

    public void onSuccess(ScoreRulesSubmitResponse response, int requestCode) {
        // Only status 0 is reported; any other status shows nothing.
        if (response.getQuery().getStatus() == 0) {
            ToastUtils2.show(getApplicationContext(), "提交成功!");
        }
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
    }


    public void onFailure(int requestCode) {
        ToastUtils2.show(getApplicationContext(), "保存失败!");
    }
}
