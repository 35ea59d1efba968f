/*
 * Shows the school's four score penalties (late, leave early, leave, absenteeism) as text, lets
 * them be stepped by 0.5 with plus and minus buttons, and hands the edited values back. loadRules
 * requests the rules with request code 1; onSuccess, onCache and showRules fill the labels or show
 * the empty or no-network view, while onStart and onFinish show and hide the progress dialog.
 * showBtn and hideBtn switch all eight step buttons together, and getScore or getAndPostCode read
 * the values back out. The labels are the only place the values are kept, so each read parses
 * their text.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.student.ScoreEditActivity;
import com.gartenix.business.model.Rule;
import com.gartenix.business.packet.ScoreRulesDetailsRequest;
import com.gartenix.business.packet.ScoreRulesDetailsResponse;
import com.gartenix.business.query.RuleRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

/**
 * 积分规则
 */
@ContentView(R.layout.fragment_code_of_points)
public class CodeOfPointsFragment extends BaseFragment {

    @Resource(R.id.tv_late_penalty)
    public TextView tv_late_penalty;
    @Resource(R.id.tv_leave_early_penalty)
    public TextView tv_leave_early_penalty;
    @Resource(R.id.tv_leave_penalty)
    public TextView tv_leave_penalty;
    @Resource(R.id.tv_absenteeism_penalty)
    public TextView tv_absenteeism_penalty;
    @Resource(R.id.ll_linearlayout)
    private LinearLayout contentLayout;
    @Resource(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @Resource(R.id.tv_no_data)
    private TextView noDataView;
    @Resource(R.id.tv_no_net)
    private TextView noNetView;
    /**
     * Minus and plus buttons 1 to 4 step the late, leave early, leave and absenteeism labels, in
     * that order.
     */
    @Resource(R.id.iv_minu1)
    public ImageView mIvMins1;
    @Resource(R.id.iv_minus2)
    public ImageView mIvMins2;
    @Resource(R.id.iv_minus3)
    public ImageView mIvMins3;
    @Resource(R.id.iv_minus4)
    public ImageView mIvMins4;
    @Resource(R.id.iv_plus1)
    public ImageView mIvPlus1;
    @Resource(R.id.iv_plus2)
    public ImageView mIvPlus2;
    @Resource(R.id.iv_plus3)
    public ImageView mIvPlus3;
    @Resource(R.id.iv_plus4)
    public ImageView mIvPlus4;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRules();
    }

    @OnClick(ids = {R.id.iv_minu1, R.id.iv_plus1, R.id.iv_minus2, R.id.iv_plus2, R.id.iv_minus3, R.id.iv_plus3, R.id.iv_minus4, R.id.iv_plus4})
    public void onClick(View view) {
        // Each id pair drives one label, so adding a rule needs its ids in both the annotation
        // above and this switch.
        switch (view.getId()) {
            case R.id.iv_minu1:
                decreasePenalty(tv_late_penalty);
                break;
            case R.id.iv_plus1:
                increasePenalty(tv_late_penalty);
                break;
            case R.id.iv_minus2:
                decreasePenalty(tv_leave_early_penalty);
                break;
            case R.id.iv_plus2:
                increasePenalty(tv_leave_early_penalty);
                break;
            case R.id.iv_minus3:
                decreasePenalty(tv_leave_penalty);
                break;
            case R.id.iv_plus3:
                increasePenalty(tv_leave_penalty);
                break;
            case R.id.iv_minus4:
                decreasePenalty(tv_absenteeism_penalty);
                break;
            case R.id.iv_plus4:
                increasePenalty(tv_absenteeism_penalty);
                break;
        }
    }

    /**
     * All four labels are parsed before the query is built, so any non-numeric label makes this
     * return null rather than a partly filled query; callers must check for null.
     */
    public RuleRequestQuery getScore() {
        RuleRequestQuery query = null;
        float latePenalty = 0;
        float leaveEarlyPenalty = 0;
        float leavePenalty = 0;
        float absenteeismPenalty = 0;
        try {
            latePenalty = Float.valueOf(tv_late_penalty.getText().toString().trim());
            leaveEarlyPenalty = Float.valueOf(tv_leave_early_penalty.getText().toString().trim());
            leavePenalty = Float.valueOf(tv_leave_penalty.getText().toString().trim());
            absenteeismPenalty = Float.valueOf(tv_absenteeism_penalty.getText().toString().trim());
            query = new RuleRequestQuery();
            query.setLatePenalty(latePenalty);
            query.setLeaveEarlyPenalty(leaveEarlyPenalty);
            query.setLeavePenalty(leavePenalty);
            query.setAbsenteeismPenalty(absenteeismPenalty);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return query;
    }

    public void getAndPostCode() {
    // The host activity must implement EditCallback; unlike getScore, a non-numeric label here
    // throws NumberFormatException to the caller.
    EditCallback edit = (EditCallback) getActivity();
        edit.OnPostCode(
                Float.valueOf(tv_late_penalty.getText().toString().trim()),
                Float.valueOf(tv_leave_early_penalty.getText().toString().trim()),
                Float.valueOf(tv_leave_penalty.getText().toString().trim()),
                Float.valueOf(tv_absenteeism_penalty.getText().toString().trim()));
    }

    /**
     * 减少相应的惩罚值
     */
    private void decreasePenalty(TextView tv) {
        // The label must hold a number; text that Float.parseFloat cannot read throws here and is
        // not caught.
        float current = Float.parseFloat(tv.getText().toString());
        if (current <= 0) {
            return;
        } else {
            // Subtracting the double 0.5 yields a double, so the label gets double text; for
            // example, "2.5" becomes "2.0".
            tv.setText(String.valueOf(current - 0.5));
        }
    }

    /**
     * 增加相应的惩罚值
     */
    private void increasePenalty(TextView tv) {
        float current = Float.parseFloat(tv.getText().toString());
        // Stepping stops once the value reaches 100: from 99.5, one press gives 100.0 and further
        // presses do nothing.
        if (current >= 100) {
            return;
        } else {
            tv.setText(String.valueOf(current + 0.5));
        }
    }

    /**
     * 获取学校积分规则
     */
    private void loadRules() {
        ScoreRulesDetailsRequest request = new ScoreRulesDetailsRequest();
        // onCache checks for request code 1 before it shows cached rules.
        MApplication.apiRequest.send(request, this, 1);
    }

    /**
     * 显示设置的积分规则
     */
    private void showRules(ScoreRulesDetailsResponse response, int requestCode) {

            // requestCode is not used here, and a null rule is shown as no data.
            Rule rule = response.getQuery().getRule();
            if (rule != null) {
                tv_late_penalty.setText(String.valueOf(rule.getLatePenalty()));
                tv_leave_early_penalty.setText(String.valueOf(rule.getLeaveEarlyPenalty()));
                tv_leave_penalty.setText(String.valueOf(rule.getLeavePenalty()));
                tv_absenteeism_penalty.setText(String.valueOf(rule.getAbsenteeismPenalty()));
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                } else {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
            }


    }


    public void onSuccess(ScoreRulesDetailsResponse response, int requestCode) {
        // Status 0 means the rules loaded; any other status shows the no-network view rather than
        // the no-data view.
        if (response.getQuery().getStatus()==0){
            showRules(response, requestCode);
        }else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    public void onFailure(int requestCode) {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        noNetView.setVisibility(View.VISIBLE);
    }

    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
    }

    /**
     * Cached replies for request 1 are shown without a status check, unlike in onSuccess.
     */
    public void onCache(ScoreRulesDetailsResponse response, int requestCode) {
        switch (requestCode) {

            case 1:
                showRules(response, requestCode);
        }


    }

    /**
     * A GONE view cannot be tapped, so this method and hideBtn decide whether the four values can
     * be edited.
     */
    public void showBtn() {
        mIvMins1.setVisibility(View.VISIBLE);
        mIvMins2.setVisibility(View.VISIBLE);
        mIvMins3.setVisibility(View.VISIBLE);
        mIvMins4.setVisibility(View.VISIBLE);
        mIvPlus1.setVisibility(View.VISIBLE);
        mIvPlus2.setVisibility(View.VISIBLE);
        mIvPlus3.setVisibility(View.VISIBLE);
        mIvPlus4.setVisibility(View.VISIBLE);
    }

    public void hideBtn() {
        mIvMins1.setVisibility(View.GONE);
        mIvMins2.setVisibility(View.GONE);
        mIvMins3.setVisibility(View.GONE);
        mIvMins4.setVisibility(View.GONE);
        mIvPlus1.setVisibility(View.GONE);
        mIvPlus2.setVisibility(View.GONE);
        mIvPlus3.setVisibility(View.GONE);
        mIvPlus4.setVisibility(View.GONE);
    }

}
