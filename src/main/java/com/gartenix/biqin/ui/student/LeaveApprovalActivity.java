/*
 * Shows one leave record passed in through the starting intent and lets a reviewer refuse it with
 * a remark. onCreate reads the Leave from the intent bundle, resolves three status colours, then
 * fills the type, status, apply date and the first and last leave days with their class periods.
 * The cancel button opens an input dialog whose callback flips the page to the refused state and
 * shows the entered text as the remark.
 */
package com.gartenix.biqin.ui.student;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Leave;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.DensityUtil;
import unnamed.InputDialog;

@ContentView(R.layout.activity_leave_approval)
public class LeaveApprovalActivity extends BaseActivity {
    @Resource(R.id.tv_leave_details_start_time)
    private TextView startTime;
    @Resource(R.id.tv_leave_details_start_indexs)
    private TextView startIndex;
    @Resource(R.id.tv_leave_details_end_indexs)
    private TextView endIndex;
    @Resource(R.id.tv_leave_details_end_time)
    private TextView endTime;
    @Resource(R.id.iv_leave_apply_first)
    private ImageView firstApplyAvatar;
    @Resource(R.id.iv_leave_apply_first_status)
    private ImageView firstApplyStatus;
    @Resource(R.id.tv_leave_apply_first_name)
    private TextView firstApplyName;
    @Resource(R.id.iv_leave_apply_second)
    private ImageView secondApplyAvatar;
    @Resource(R.id.iv_leave_apply_second_status)
    private ImageView secondApplyStatus;
    @Resource(R.id.tv_leave_apply_second_name)
    private TextView secondApplyName;
    @Resource(R.id.rl_leave_apply_second)
    private RelativeLayout secondApplyLayout;
    @Resource(R.id.iv_leave_apply_third)
    private ImageView thirdApplyAvatar;
    @Resource(R.id.iv_leave_apply_third_status)
    private ImageView thirdApplyStatus;
    @Resource(R.id.tv_leave_apply_third_name)
    private TextView thirdApplyName;
    @Resource(R.id.rl_leave_apply_third)
    private RelativeLayout thirdApplyLayout;

    @Resource(R.id.tv_leave_details_remarks_content)
    private TextView remarksContent;
    @Resource(R.id.tv_leave_details_remarks_time)
    private TextView remarksTime;
    @Resource(R.id.tv_leave_details_remarks_user)
    private TextView remarksUser;
    @Resource(R.id.ll_leave_details_remarks)
    private LinearLayout remarksLayout;
    @Resource(R.id.tv_pass)
    private Button passButton;
    @Resource(R.id.tv_cancel)
    private Button cancelButton;

    /**
     * Background colours for the status label, resolved once in onCreate and reused when the
     * refuse dialog changes the status later.
     */
    private int refuseColor;
    private int waitingColor;
    private int passColor;

    @Resource(R.id.tv_leave_details_status)
    private TextView statusView;
    @Resource(R.id.tv_leave_details_apply_time)
    private TextView applyTimeView;
    @Resource(R.id.tv_leave_details_type)
    private TextView typeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("销假审批");

        // The Leave arrives Serializable under key "leave" inside the "INTENT_BUNDLE" extra; if
        // either is missing, leave stays null and every detail view keeps its layout default.
        Leave leave = null;
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            leave = (Leave) bundle.getSerializable("leave");
        }

        // From API 23 getColor takes a theme so themed colour resources resolve; older versions
        // only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            refuseColor = getResources().getColor(R.color.red_refuse, getTheme());
            waitingColor = getResources().getColor(R.color.blue_btn_normal, getTheme());
            passColor = getResources().getColor(R.color.main_green, getTheme());
        } else {
            refuseColor = getResources().getColor(R.color.red_refuse);
            waitingColor = getResources().getColor(R.color.blue_btn_normal);
            passColor = getResources().getColor(R.color.main_green);
        }

        if (leave != null) {
            // set leave type
            // 1 事假 2 病假 其他值为其他
            switch (leave.getLeaveType()) {
                case 1:
                    typeView.setText("事假（共" + leave.getDayCount() + ")");
                    break;
                case 2:
                    typeView.setText("病假（共" + leave.getDayCount() + ")");
                    break;
                default:
                    typeView.setText("其他（共" + leave.getDayCount() + ")");
                    break;
            }

            // set leave status
            // 1 通过 2 待审批 其他值为已拒绝
            switch (leave.getStatus()) {
                case 1:
                    statusView.setText("已通过");
                    statusView.setBackgroundColor(passColor);
                    break;
                case 2:
                    statusView.setText("待审批");
                    statusView.setBackgroundColor(waitingColor);
                    break;
                default:
                    statusView.setText("已拒绝");
                    statusView.setBackgroundColor(refuseColor);
                    break;
            }

            // leave apply time
            Date applyDate = DensityUtil.toDate(leave.getTimestamp());
            SimpleDateFormat applyTimeSDF = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            String applyDateStr = applyTimeSDF.format(applyDate);
            // The pattern "yyyy/MM/dd" puts a four-digit year and a slash in the first five
            // characters, so substring(5) keeps only "MM/dd" for the apply time.
            applyTimeView.setText(applyDateStr.substring(5));


            // The first day in the list supplies the start date and periods; the list is assumed
            // to be in date order.
            if (leave.getDays().size() > 0) {
                String dateStr = applyTimeSDF.format(DensityUtil.toDate(leave.getDays().get(0).getDayTime()));
                startTime.setText(dateStr);
                // Builds the period text by appending each index plus a comma, e.g. indexes 1 and
                // 2 give " 第1,2," before trimming.
                StringBuffer indexs = new StringBuffer();
                indexs.append(" 第");
                for (ClassIndex classIndex : leave.getDays().get(0).getClassIndexs()) {
                    indexs.append(classIndex.getIndex() + ",");
                }
                // Removes only the trailing comma, so " 第1,2," becomes " 第1,2" and then " 第1,2节";
                // with no class indexes nothing is removed and the text is " 第节".
                if (indexs.toString().endsWith(",")) {
                    indexs.deleteCharAt(indexs.length() - 1);
                }
                indexs.append("节");
                startIndex.setText(indexs.toString());
            }

            // The end fields are filled only when there are at least two days, so a one-day leave
            // leaves endTime and endIndex unset.
            if (leave.getDays().size() > 1) {
                String dateStr = applyTimeSDF.format(DensityUtil.toDate(leave.getDays().get(leave.getDays().size() - 1).getDayTime()));
                endTime.setText(dateStr);
                StringBuffer indexs = new StringBuffer();
                indexs.append(" 第");
                for (ClassIndex classIndex : leave.getDays().get(leave.getDays().size() - 1).getClassIndexs()) {
                    indexs.append(classIndex.getIndex() + ",");
                }
                if (indexs.toString().endsWith(",")) {
                    indexs.deleteCharAt(indexs.length() - 1);
                }
                indexs.append("节");
                endIndex.setText(indexs.toString());
            }
        }
    }

    /**
     * Both buttons route here, but only the cancel id starts an action.
     */
    @OnClick(ids = {R.id.tv_pass, R.id.tv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                showRefuseDialog();
                break;
        }
    }

    /**
     * The listener reads the local dialog, which works because the variable is effectively final.
     */
    private void showRefuseDialog() {
        InputDialog dialog = new InputDialog(this);
        dialog.setOnInputListener(new InputDialog.OnInputListener() {
            @Override
            public void onInput(String text) {
                passButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                statusView.setText("已拒绝");
                statusView.setBackgroundColor(refuseColor);
                remarksContent.setText(text);
                remarksLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }



}
