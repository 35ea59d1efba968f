/*
 * A leave application form for students. It loads the approver list and, when editing, fills the
 * form from a Leave passed in the intent, once the approvers have arrived. The user picks a leave
 * type, picks a lesson range in SelectLeaveApplyTimeActivity and types a reason. Submission is
 * validated, then confirmed in a dialog. Pending images are uploaded through the parent class,
 * which calls onAllUploaded, and then a LeaveSubmit request is sent with a copy of the days in
 * which every lesson index is lowered by one. updateSummary renders the range and day count, and
 * shows the second and third approver rows according to each approver's day threshold.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.Image;
import com.gartenix.business.model.Leave;
import com.gartenix.business.model.User;
import com.gartenix.business.query.LeaveRequestQuery;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CommonDialog;
import unnamed.DateUtils;
import com.bumptech.glide.Glide;
import unnamed.ListPickerDialog;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;

/**
 * 我要请假
 */
@ContentView(R.layout.activity_leave_apply)
public class LeaveApplyActivity extends UploadImageActivity {
    @Resource(R.id.tv_leave_apply_type)
    private TextView typeText;

    @Resource(R.id.tv_leave_apply_time)
    private TextView timeText;

    @Resource(R.id.tv_leave_apply_start_time)
    private TextView startTimeText;

    @Resource(R.id.tv_leave_apply_start_indexs)
    private TextView startIndexText;
    @Resource(R.id.tv_leave_apply_end_time)
    private TextView endTimeText;

    @Resource(R.id.tv_leave_apply_end_indexs)
    private TextView endIndexText;

    @Resource(R.id.et_leave_apply_remarks)
    private EditText remarksEdit;

    // NO.1
    @Resource(R.id.iv_leave_apply_first)
    private ImageView firstImage;
    @Resource(R.id.iv_leave_apply_first_status)
    private ImageView firstStatusImage;
    @Resource(R.id.tv_leave_apply_first_name)
    private TextView firstNameText;

    // NO.2
    @Resource(R.id.iv_leave_apply_second)
    private ImageView secondImage;
    @Resource(R.id.iv_leave_apply_second_status)
    private ImageView secondStatusImage;
    @Resource(R.id.tv_leave_apply_second_name)
    private TextView secondNameText;
    @Resource(R.id.rl_leave_apply_second)
    private RelativeLayout secondLayout;

    // NO.3
    @Resource(R.id.iv_leave_apply_third)
    private ImageView thirdImage;
    @Resource(R.id.iv_leave_apply_third_status)
    private ImageView thirdStatusImage;
    @Resource(R.id.tv_leave_apply_third_name)
    private TextView thirdNameText;
    @Resource(R.id.rl_leave_apply_third)
    private RelativeLayout thirdLayout;


    @Resource(R.id.iv_right_arrow_second)
    private ImageView secondArrow;
    @Resource(R.id.iv_right_arrow_third)
    private ImageView thirdArrow;


    /**
     * Tags the time-picker launch so onActivityResult only takes results from that screen.
     */
    private static final int REQUEST_CODE_TIME = 7;
    private CommonDialog confirmDialog;
    private List<ImageView> approverImages;
    private List<ImageView> attachmentImages;
    private List<TextView> nameTexts;
    /**
     * 0 means no type was chosen and blocks submit. The values 1, 2 and 3 are the picker position
     * plus one and match the three labels in showApprovers.
     */
    private int leaveType = 0; //请假类型
    /**
     * Counted in half-day steps. It is set by the time picker or by parseDayCount and compared
     * against approver thresholds in updateSummary.
     */
    private float totalDays; //请假总天数
    private List<Day> days = new ArrayList<>();
    private Leave leave;
    private List<User> approvers;
    /**
     * Sent as the leave id on submit; nothing in this class reassigns it.
     */
    private long leaveId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("我要请假");
        initViewLists();
        initConfirmDialog();
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            leave = (Leave) bundle.getSerializable("leave");
            // Cleared first so the ids of an existing leave's images are the only ones carried
            // forward. A resubmission then keeps those attachments without uploading them again.
            uploadedIds.clear();
            if (leave != null && leave.getImages() != null && leave.getImages().size() > 0) {
                // Each existing image fills the attachment image slot with the same index. There are
                // three slots.
                for (int i = 0; i < leave.getImages().size(); i++) {
                    Image image = leave.getImages().get(i);
                    uploadedIds.add(image.getId());
                    Glide.with(this).load(ApiConfig.uploadUrl + image.getPath()).placeholder(R.drawable.common_btn_add_picture)
                            .into(attachmentImages.get(i));
                }
            }
        }
        // The stored leave is not shown here. showApprovers applies it after the approvers load,
        // so updateSummary can already compare totalDays against approver thresholds.
        this.loadApprovers();
    }

    /**
     * Must run before the attachment loop in onCreate, which indexes attachmentImages by image
     * position.
     */
    private void initViewLists() {
        attachmentImages = new ArrayList<>();
        attachmentImages.add(imageView1);
        attachmentImages.add(imageView2);
        attachmentImages.add(imageView3);

        approverImages = new ArrayList<>();
        approverImages.add(firstImage);
        approverImages.add(secondImage);
        approverImages.add(thirdImage);

        nameTexts = new ArrayList<>();
        nameTexts.add(firstNameText);
        nameTexts.add(secondNameText);
        nameTexts.add(thirdNameText);
    }

    private void initConfirmDialog() {
        // Pans the window instead of resizing it when the keyboard opens over the remarks field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        confirmDialog = new CommonDialog(this);
        confirmDialog.setTitleText("确定要提交请假申请吗？");
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // With pending local images, the upload chain runs first and reaches submitLeave
                // through onAllUploaded. Otherwise the form is submitted at once.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    uploadNextImage();
                } else {
                    submitLeave();
                }
            }
        });
    }

    private void submitLeave() {
        LeaveRequestQuery query = new LeaveRequestQuery();
        query.setNamespace("LeaveSubmit");
        Leave leaveData = new Leave();
        if (uploadedIds != null && uploadedIds.size() > 0) {
            leaveData.setImageIds(uploadedIds);
        }
        leaveData.setId(leaveId);

        String remarks = remarksEdit.getText().toString().trim();
        // Working on a copy leaves the shown days untouched by the decrement below. Without it,
        // each retry after a failed submit would subtract again: lesson 3 would go out as 2, then
        // as 1.
        List<Day> sendDays = copyDays(days);
        leaveData.setDays(sendDays);
        // 提交前课程序号减1
        for (Day day : sendDays) {
            for (ClassIndex lesson : day.getClassIndexs()) {
                lesson.setIndex(lesson.getIndex() - 1);
            }
        }
        leaveData.setTotalDays(totalDays);
        leaveData.setReason(remarks);
        leaveData.setType(leaveType);
        query.setLeave(leaveData);
        // Tag 1 identifies this request to onStart and onFinish. Only on success does the screen
        // report RESULT_OK and close.
        MApplication.dataManager.send(query, new ResponseCallback<ResponseQuery>(this, progressDialog, true) {
            @Override
            public void onSuccess(ResponseQuery responseQuery, int tag) {
                super.onSuccess(responseQuery, tag);
                ToastUtils2.show(getApplicationContext(),"提交成功");
                dismissProgress();
                setResult(RESULT_OK);
                finish();
            }
        }, 1);
    }

    @SuppressWarnings("unchecked")
    private List<Day> copyDays(List<Day> source) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(new ArrayList<>(source));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (List<Day>) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void loadApprovers() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("LeaveApprovedList");
        MApplication.dataManager.send(query, new ResponseCallback<UserListResponseQuery>(this, progressDialog, true) {
            @Override
            public void onSuccess(UserListResponseQuery response, int tag) {
                super.onSuccess(response, tag);
                showApprovers(response);
            }
        }, 1);
    }

    private void showApprovers(UserListResponseQuery response) {
        approvers = response.getUsers();
        // Approver i fills avatar slot i and name slot i, in server order.
        int approverCount = approvers != null ? approvers.size() : 0;
        if (approvers != null && approverCount > 0) {
            for (int i = 0; i < approverCount; i++) {
                Glide.with(this).load(ApiConfig.uploadUrl + approvers.get(i).getImagePath()).placeholder(R.drawable.my_img_user)
                        .into(approverImages.get(i));
                nameTexts.get(i).setText(approvers.get(i).getName());
            }
        }
        if (leave != null) {
            // This text from the server is passed on to updateSummary, which shows it and restores
            // totalDays from it through parseDayCount.
            String dayCount = leave.getDayCount();
            leaveType = leave.getLeaveType();
            // Any type outside 1 to 3 leaves the label as it was, while leaveType still takes the
            // value.
            switch (leaveType) {
                case 1:
                    typeText.setText("事假");
                    break;
                case 2:
                    typeText.setText("病假");
                    break;
                case 3:
                    typeText.setText("其他");
                    break;
            }
            String reason = leave.getReason();
            if (reason != null) {
                remarksEdit.setText(reason);
            }
            if (leave.getDays() != null) {
                days = leave.getDays();
            }
            // Counts lessons across all days. For example, two days with 3 and 2 lessons give 5,
            // shown as "共5节".
            int total = 0;
            if (days != null) {
                for (Day day : days) {
                    if (day.getClassIndexs() != null) {
                        total += day.getClassIndexs().size();
                    }
                }
            }
            updateSummary(total, dayCount);
        }
    }

    /**
     * 点击事件
     */
    @Override
    @OnClick(ids = {R.id.ll_leave_apply_type, R.id.ll_leave_apply_time,
            R.id.tv_submit_applications})
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.ll_leave_apply_type:// 请假类型
                showLeaveTypePicker();
                break;
            case R.id.ll_leave_apply_time:// 请假时间
                // The picker receives the first lesson of the first day as "startClass" and the
                // last lesson of the last day as "endClass", so it opens on the current range.
                // With no days it gets an empty bundle.
                Bundle bundle = new Bundle();
                if (days != null && days.size()>0) {
                    List<ClassIndex> list = days.get(0).getClassIndexs();
                    if (list != null && list.size() > 0) {
                        com.gartenix.business.model.Class c = new com.gartenix.business.model.Class();
                        c.setId(list.get(0).getId());
                        c.setClassIndex(list.get(0).getIndex());
                        c.setSubjectId(list.get(0).getSubjectId());
                        c.setDayTime(days.get(0).getDayTime());
                        bundle.putSerializable("startClass", c);
                    }

                    list = days.get(days.size() - 1).getClassIndexs();
                    if (list != null && list.size() > 0) {
                        com.gartenix.business.model.Class c = new com.gartenix.business.model.Class();
                        c.setId(list.get(list.size() - 1).getId());
                        c.setClassIndex(list.get(list.size() - 1).getIndex());
                        c.setSubjectId(list.get(list.size() - 1).getSubjectId());
                        c.setDayTime(days.get(days.size() - 1).getDayTime());
                        bundle.putSerializable("endClass", c);
                    }
                }
                switchToActivityForResult(SelectLeaveApplyTimeActivity.class, bundle, REQUEST_CODE_TIME);
                break;
            case R.id.tv_submit_applications:
                // The checks run in order: type, then lesson range, then reason. The first one
                // that fails shows its toast and stops before the confirmation dialog.
                String remarks = remarksEdit.getText().toString().trim();
                if (leaveType == 0) {
                    ToastUtils2.show(getApplicationContext(), "请选择请假类型");
                    break;
                }
                if (days == null || days.size() == 0) {
                    ToastUtils2.show(getApplicationContext(), "请选择请假节数");
                    break;
                }
                if (TextUtils.isEmpty(remarks)) {
                    ToastUtils2.show(getApplicationContext(), "请填写请假原因");
                    break;
                }
                confirmDialog.show();
                break;
        }
    }

    private void showLeaveTypePicker() {
        try {
            DateUtils.getCurrentWeek();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListPickerDialog dialog = new ListPickerDialog(this);
        List<String> list = new ArrayList<>();
        list.add("事假");
        list.add("病假");
        list.add("其他");
        dialog.showItems(list);
        dialog.setItemClickListener(new ListPickerDialog.ItemClickListener<String>() {
            @Override
            public void onItemClick2(View item, String text, int position) {
                typeText.setText(text);
                // List position 0, 1 or 2 becomes leave type 1, 2 or 3.
                leaveType = position + 1;
            }
        });
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (REQUEST_CODE_TIME == requestCode && RESULT_OK == resultCode
                && intent != null) {
            // A missing list becomes empty, so the submit check reports that no lessons were
            // chosen. A null dayCount makes updateSummary derive the day text from the new
            // totalDays.
            days = (ArrayList) intent.getSerializableExtra("days");
            if (days == null) {
                days = new ArrayList<>();
            }
            int total = intent.getIntExtra("total", 0);
            totalDays = intent.getFloatExtra("totalDay", 0);
            updateSummary(total, null);
        }
    }

    @Override
    protected void onAllUploaded() {
        submitLeave();
    }

    /**
     * Start and end labels read "第N周 weekday 第X节", taken from the first lesson of the first day
     * and the last lesson of the last day. When there are no lessons, both labels are just "节".
     */
    private void updateSummary(int total, String dayCount) {
        if (days != null) {
            String startDay = "";
            String endDay = "";
            StringBuffer start = new StringBuffer();
            StringBuffer end = new StringBuffer();
            if (days != null && days.size() > 0
                    && days.get(0).getClassIndexs() != null
                    && days.get(0).getClassIndexs().size() > 0) {
                startDay = days.get(0).getDayTime();
                endDay = days.get(days.size() - 1).getDayTime();
                start.append(" 第")
                        .append(DateUtils.getWeekOfTerm(startDay))
                        .append("周 ").append(DateUtils.getWeekDay(startDay)).append(" 第");
                end.append(" 第").append(DateUtils.getWeekOfTerm(endDay)).append("周 ")
                        .append(DateUtils.getWeekDay(endDay)).append(" 第");

                ClassIndex startClass = days.get(0).getClassIndexs().get(0);
                List<ClassIndex> lessons = days.get(days.size() - 1)
                        .getClassIndexs();
                ClassIndex endClass = lessons
                        .get(lessons.size() - 1);
                start.append(startClass.getIndex());
                end.append(endClass.getIndex());
            }
            startIndexText.setText(start.append("节").toString());
            endIndexText.setText(end.append("节").toString());
            if (TextUtils.isEmpty(dayCount)) {
                // With no server text, the label is built from totalDays: 0.5 gives "半天", 2.5
                // gives "2天半" (because 2.5 % 1 is 0.5), and 3 gives "3天". These comparisons are
                // exact because 0.5 is representable in a float.
                if (totalDays == 0.5) {
                    dayCount = "半天 ";
                } else if (totalDays % 1 == 0.5) {
                    dayCount = ((int) (totalDays - 0.5)) + "天半 ";
                } else {
                    dayCount = ((int) totalDays) + "天 ";
                }
            } else {
                parseDayCount(dayCount);
            }
            // The time line stays blank until at least one lesson is chosen.
            if (total != 0) {
                timeText.setText(dayCount + " 共" + total + "节");
            } else {
                timeText.setText("");
            }
            if (!TextUtils.isEmpty(startDay)) {
                startTimeText.setText(DateUtils.formatDate(startDay, "yyyy-MM-dd",
                        "MM月dd日") + ": ");
            } else {
                startTimeText.setText("");
            }
            if (!TextUtils.isEmpty(endDay)) {
                endTimeText.setText(DateUtils.formatDate(endDay, "yyyy-MM-dd",
                        "MM月dd日") + ": ");
            } else {
                endTimeText.setText("");
            }
            // Higher approvers appear once totalDays reaches their day threshold. For example,
            // with thresholds of 1 for the second approver and 3 for the third, 2.5 days shows
            // only the second row and 3 days shows both. The first approver is always visible.
            if (approvers != null && approvers.size() > 2 && totalDays >= approvers.get(2).getDay()) {
                thirdLayout.setVisibility(View.VISIBLE);
                thirdArrow.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                secondArrow.setVisibility(View.VISIBLE);
            } else if (approvers != null && approvers.size() > 1 && totalDays >= approvers.get(1).getDay()) {
                secondLayout.setVisibility(View.VISIBLE);
                secondArrow.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.GONE);
                thirdArrow.setVisibility(View.GONE);
            } else {
                thirdLayout.setVisibility(View.GONE);
                thirdArrow.setVisibility(View.GONE);
                secondLayout.setVisibility(View.GONE);
                secondArrow.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reverses the day label into totalDays. "3天半" keeps the digits "3" and gives 3.5, and "2天"
     * gives 2. "半天" is tested first because it also ends in "天" but has no digits, so parsing it
     * would fail. Any other text, or a parse failure, leaves totalDays unchanged.
     */
    private void parseDayCount(String dayCount) {
        if (dayCount.equals("半天")) {
            totalDays = 0.5f;
        } else if (dayCount.endsWith("天半")) {
            try {
                String dayString = dayCount.replaceAll("[^0-9]", "");
                totalDays = Integer.parseInt(dayString) + 0.5f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (dayCount.endsWith("天")) {
            try {
                String dayString = dayCount.replaceAll("[^0-9]", "");
                totalDays = Integer.parseInt(dayString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(int requestTag) {

    }

    /**
     * Request lifecycle hooks: the progress dialog is shown when a request starts and hidden when
     * it finishes. A failure adds nothing beyond that.
     */
    @Override
    public void onStart(int requestTag) {
        progressDialogShow();
    }

    public void onFinish(int requestTag) {
        progressDialogDismiss();
    }
}
