package com.gartenix.biqin.ui.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Examined;
import com.gartenix.business.model.Image;
import com.gartenix.business.model.Leave;
import com.gartenix.business.model.Remarks;
import com.gartenix.business.packet.LeaveDetailsRequest;
import com.gartenix.business.packet.LeaveDetailsResponse;
import com.gartenix.business.packet.LeaveExaminedApprovedRequest;
import com.gartenix.business.packet.LeaveExaminedApprovedResponse;
import com.gartenix.business.packet.SickLeaveSubmitRequest;
import com.gartenix.business.packet.SickLeaveSubmitResponse;
import com.gartenix.business.query.LeaveExaminedApprovedQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.AppConstants;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CommonDialog;
import unnamed.DateUtils;
import com.bumptech.glide.Glide;
import unnamed.QueryAction;
import unnamed.RefuseReasonDialog;
import unnamed.ToastUtils2;

/**
 * Shows one leave slip. Approvers can agree or refuse it, and the applicant can re-apply after a
 * refusal or cancel the leave.
 */
@ContentView(R.layout.activity_leave_details)
public class LeaveDetailsActivity extends BaseActivity {
    @Resource(R.id.tv_leave_details_type)
    private TextView typeView;
    @Resource(R.id.tv_leave_details_status)
    private TextView statusView;
    @Resource(R.id.tv_leave_details_content)
    private TextView contentView;
    @Resource(R.id.tv_leave_details_reason)
    private TextView reasonView;
    @Resource(R.id.tv_leave_details_classname)
    private TextView classNameView;
    @Resource(R.id.tv_leave_details_time)
    private TextView timeView;
    @Resource(R.id.btn_leave_details_agree)
    private Button agreeButton;// 同意
    @Resource(R.id.btn_leave_details_refused)
    private Button refuseButton;// 拒绝
    @Resource(R.id.tv_leave_details_start_time)
    private TextView startTimeView;
    @Resource(R.id.tv_leave_details_start_indexs)
    private TextView startIndexView;
    @Resource(R.id.tv_leave_details_end_indexs)
    private TextView endIndexView;
    @Resource(R.id.tv_leave_details_end_time)
    private TextView endTimeView;
    @Resource(R.id.iv_leave_apply_first)
    private ImageView firstApproverAvatar;// 第一个审批人的头像
    @Resource(R.id.iv_leave_apply_first_status)
    private ImageView firstApproverStatus;// 第一个审批人状态
    @Resource(R.id.tv_leave_apply_first_name)
    private TextView firstApproverName;// 第一个审批人名字
    @Resource(R.id.iv_leave_apply_second)
    private ImageView secondApproverAvatar;
    @Resource(R.id.iv_leave_apply_second_status)
    private ImageView secondApproverStatus;
    @Resource(R.id.tv_leave_apply_second_name)
    private TextView secondApproverName;
    @Resource(R.id.iv_leave_apply_third)
    private ImageView thirdApproverAvatar;
    @Resource(R.id.iv_leave_apply_third_status)
    private ImageView thirdApproverStatus;
    @Resource(R.id.tv_leave_apply_third_name)
    private TextView thirdApproverName;
    @Resource(R.id.tv_leave_datails_apply)
    private TextView applyLabel;
    @Resource(R.id.tv_leave_details_apply_time1)
    private TextView applyTimeView;// 申请时间
    @Resource(R.id.tv_leave_details_remarks_user)
    private TextView remarksUserView;// 拒绝理由用户
    @Resource(R.id.tv_leave_details_remarks_time)
    private TextView remarksTimeView;// 拒绝理由时间
    @Resource(R.id.tv_leave_details_remarks_content)
    private TextView remarksContentView;// 拒绝的内容
    @Resource(R.id.tv_leave_details_title)
    private TextView titleView;// 标题
    @Resource(R.id.ll_leave_details_remarks)
    private LinearLayout remarksLayout;// 拒绝理由
    @Resource(R.id.ll_leave_details_reason)
    private LinearLayout reasonLayout;

    @Resource(R.id.iv_right_arrow_first)
    private ImageView firstArrow;// 箭头1
    @Resource(R.id.iv_right_arrow_second)
    private ImageView secondArrow;// 箭头2
    @Resource(R.id.iv_right_arrow_third)
    private ImageView thirdArrow;// 箭头3
    @Resource(R.id.iv_right_arrow_wait)
    private ImageView waitArrow;
    @Resource(R.id.tv_leave_details_wait)
    private TextView waitView;// 待销假

    @Resource(R.id.iv_right_arrow_sick_leave)
    private ImageView sickLeaveArrow;
    @Resource(R.id.tv_leave_details_sick_leave)
    private TextView sickLeaveView;

    @Resource(R.id.tv_leave_details_apply_again)
    private TextView applyAgainView;// 再次申请
    @Resource(R.id.iv_right_arrow_reply_again)
    private ImageView applyAgainArrow;// 再次申请箭头

    @Resource(R.id.iv_right_arrow_pass)
    private ImageView passArrow;
    @Resource(R.id.tv_leave_details_pass)
    private TextView passView;// 已同意
    @Resource(R.id.tv_leave_apply_pass_time)
    private TextView passTimeView;// 通过时间
    @Resource(R.id.iv_user_data_avatar)
    private ImageView userAvatar;// 申请人

    /**
     * Index 0 to 2 matches the position of the approver in examineds.
     */
    private ArrayList<ImageView> approverAvatars; // 三个审批人头像
    private ArrayList<ImageView> approverStatusIcons; // 三个审批人的状态
    private ArrayList<TextView> approverNames; // 三个审批人的名字

    RefuseReasonDialog refuseDialog;

    private CommonDialog confirmDialog;// 确定消假dialog

    private Leave leave;
    private long leaveId; // 请假条id

    private String refuseReason;

    private int redColor;
    private int greenColor;
    private int grayColor;

    @Resource(R.id.ll_leave_details_image)
    private LinearLayout imageLayout;
    @Resource(R.id.iv_image1)
    private ImageView image1View;
    @Resource(R.id.iv_image2)
    private ImageView image2View;
    @Resource(R.id.iv_image3)
    private ImageView image3View;
    private List<ImageView> imageViews = new ArrayList<>();// ImageView集合

    private LeaveStatusReceiver statusReceiver;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent() is read only in onCreate, so this call alone does not reload the details.
        setIntent(intent);

    }

    /**
     * 显示单级审批
     */
    private void showSingleApproverLayout() {
        // 判断是否显示向右箭头
        if (applyAgainView.getVisibility() == View.VISIBLE) {
            firstArrow.setVisibility(View.GONE);
        } else {
            firstArrow.setVisibility(View.VISIBLE);
        }
        firstApproverName.setVisibility(View.VISIBLE);
        firstApproverAvatar.setVisibility(View.VISIBLE);
        secondApproverAvatar.setVisibility(View.GONE);
        secondApproverStatus.setVisibility(View.GONE);
        secondApproverName.setVisibility(View.GONE);
        secondArrow.setVisibility(View.GONE);
        thirdApproverAvatar.setVisibility(View.GONE);
        thirdApproverStatus.setVisibility(View.GONE);
        thirdApproverName.setVisibility(View.GONE);
        thirdArrow.setVisibility(View.GONE);
    }

    /**
     * 显示两级审批
     */
    private void showTwoApproverLayout() {
        // 判断是否显示向右箭头
        if (applyAgainView.getVisibility() == View.VISIBLE) {
            firstArrow.setVisibility(View.GONE);
        } else {
            firstArrow.setVisibility(View.VISIBLE);
        }
        firstApproverName.setVisibility(View.VISIBLE);
        firstApproverAvatar.setVisibility(View.VISIBLE);
        secondApproverAvatar.setVisibility(View.VISIBLE);
        secondApproverName.setVisibility(View.VISIBLE);
        secondArrow.setVisibility(View.VISIBLE);
        thirdApproverAvatar.setVisibility(View.GONE);
        thirdApproverStatus.setVisibility(View.GONE);
        thirdApproverName.setVisibility(View.GONE);
        thirdArrow.setVisibility(View.GONE);
    }

    /**
     * 显示三级审批
     */
    private void showThreeApproverLayout() {
        // 判断是否显示向右箭头
        if (applyAgainView.getVisibility() == View.VISIBLE) {
            firstArrow.setVisibility(View.GONE);
        } else {
            firstArrow.setVisibility(View.VISIBLE);
        }
        firstApproverName.setVisibility(View.VISIBLE);
        firstApproverAvatar.setVisibility(View.VISIBLE);
        secondApproverAvatar.setVisibility(View.VISIBLE);
        secondApproverName.setVisibility(View.VISIBLE);
        secondArrow.setVisibility(View.VISIBLE);
        thirdApproverAvatar.setVisibility(View.VISIBLE);
        thirdApproverName.setVisibility(View.VISIBLE);
        thirdArrow.setVisibility(View.VISIBLE);
    }

    /**
     * 设置重新申请的可视状态
     */
    private void setApplyAgainVisible(boolean isVisible) {
        // 显示重新申请
        if (isVisible) {
            applyAgainView.setVisibility(View.VISIBLE);
            applyAgainArrow.setVisibility(View.VISIBLE);
            applyLabel.setVisibility(View.GONE);
            applyTimeView.setVisibility(View.GONE);
            firstArrow.setVisibility(View.GONE);
        } else {
            // 隐藏重新申请
            applyAgainView.setVisibility(View.GONE);
            applyAgainArrow.setVisibility(View.GONE);
            applyLabel.setVisibility(View.VISIBLE);
            applyTimeView.setVisibility(View.VISIBLE);
            firstArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("假单详情");

        // This must run before any details are shown, because showLeaveDetail indexes these lists.
        initViewLists();

        Intent intent = getIntent();
        // The bundled leave only supplies the id, because full details are always requested.
        // Without a bundle no request is made and leave stays null.
        Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            leave = (Leave) bundle.getSerializable("leave");
            if (leave != null) {
                leaveId = leave.getId();
            } else {
                leaveId = bundle.getLong("id");
            }

            requestLeaveDetail();
        }

        initRefuseDialog();
        // 注册广播
        statusReceiver = new LeaveStatusReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.gartenix.biqin.notification");
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(statusReceiver);
    }

    /**
     * 显示请假条数据
     */
    private void showLeaveDetail(Leave leave) {
        if (leave != null) {

            // 此处将status为7转为4
            if (leave.getStatus() == 7) {
                leave.setStatus(4);
            }

            List<Examined> examineds = leave.getExamineds();
            String userImagePath = "";
            boolean isCurrentUser = false;
            if (leave.getUser() != null) {
                if (AppConstants.currentUser != null && leave.getUser().getId() == AppConstants.currentUser.getId()) {
                    isCurrentUser = true;
                }
                userImagePath = leave.getUser().getImagePath();
            } else {
                // A leave with no user is treated as the current user's own application, both for
                // the avatar and for the title.
                userImagePath = AppConstants.currentUser.getImagePath();
                isCurrentUser = true;
            }
            Glide.with(this)
                    .load(ApiConfig.uploadUrl + userImagePath)
                    .placeholder(R.drawable.my_img_user).into(userAvatar);

            boolean isInFirst = false;// 是否为第一个审批人
            boolean isInSecond = false;// 是否为第二个审批人
            boolean isInThird = false;// 是否为第三个审批人

            if (examineds.size() > 0 && examineds.get(0).getId() == AppConstants.currentUser.getId()) {
                isInFirst = true;
            }

            if (examineds.size() > 1 && examineds.get(1).getId() == AppConstants.currentUser.getId()) {
                isInSecond = true;
            }

            if (examineds.size() > 2 && examineds.get(2).getId() == AppConstants.currentUser.getId()) {
                isInThird = true;
            }

            // 如果此请假假条是当前用户进行审批状态
            if ((isInSecond || isInThird) && leave.getStatus() > 3) {
                leave.setStatus(1);
            }

            // 设置'同意'、'拒绝'按钮的隐藏和显示
            if (isInSecond || isInThird || isInFirst) {
                // At status 5 only the first approver gets buttons, and only while that approver's
                // own examined status is 2. At status 2 the first approver takes precedence, then
                // the second or third, each again only while their own status is 2.
                if (leave.getStatus() == 5) {
                    if (examineds.size() > 0 && examineds.get(0).getId() == AppConstants.currentUser.getId() && examineds.get(0).getStatus() == 2) {
                        refuseButton.setVisibility(View.VISIBLE);
                        agreeButton.setVisibility(View.VISIBLE);
                    } else {
                        refuseButton.setVisibility(View.GONE);
                        agreeButton.setVisibility(View.GONE);
                    }
                } else if (leave.getStatus() == 2) {
                    if (examineds.size() <= 0 || examineds.get(0).getId() != AppConstants.currentUser.getId() || examineds.get(0).getStatus() != 2) {
                        // Indexing is safe here: isInSecond already requires more than one
                        // examiner, and isInThird requires more than two.
                        if (isInSecond && examineds.get(1).getStatus() == 2) {
                            refuseButton.setVisibility(View.VISIBLE);
                            agreeButton.setVisibility(View.VISIBLE);
                        } else if (isInThird && examineds.get(2).getStatus() == 2) {
                            refuseButton.setVisibility(View.VISIBLE);
                            agreeButton.setVisibility(View.VISIBLE);
                        } else {
                            refuseButton.setVisibility(View.GONE);
                            agreeButton.setVisibility(View.GONE);
                        }
                    } else {
                        refuseButton.setVisibility(View.VISIBLE);
                        agreeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    refuseButton.setVisibility(View.GONE);
                    agreeButton.setVisibility(View.GONE);
                }
            } else {
                refuseButton.setVisibility(View.GONE);
                agreeButton.setVisibility(View.GONE);
            }

            // 设置请假理由
            if (!TextUtils.isEmpty(leave.getReason())) {
                reasonView.setText(leave.getReason());
            }

            // 显示标题
            setTitle("请假条详情");
            // After the rewrites above, statuses below 5 are titled as leave applications, and 5
            // and 6 as cancellation applications.
            if (leave.getStatus() < 5) {
                if (!isCurrentUser) { // 非当前用户
                    titleView.setText(leave.getUser().getName() + "的请假申请");
                } else {
                    titleView.setText("我的请假申请");
                }
            } else if (!isCurrentUser) {
                titleView.setText(leave.getUser().getName() + "的销假申请");
            } else {
                titleView.setText("我的销假申请");
            }

            // 显示班级名
            if (AppConstants.currentUser.getType() != 1) {
                if (leave.getUser() != null) {
                    // 班级名非空,设置班级名
                    String className = leave.getUser().getClassName();
                    if (!TextUtils.isEmpty(className)) {
                        classNameView.setText(className);
                        classNameView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // 初始化颜色,注意版本
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                redColor = getResources().getColor(R.color.red_refuse, getTheme());
                greenColor = getResources().getColor(R.color.main_green, getTheme());
                grayColor = getResources().getColor(R.color.gray_pass, getTheme());
            } else {
                redColor = getResources().getColor(R.color.red_refuse);
                greenColor = getResources().getColor(R.color.main_green);
                grayColor = getResources().getColor(R.color.gray_pass);
            }

            // 显示假别
            switch (leave.getLeaveType()) {
                case 1:
                    typeView.setText("事假（共" + leave.getDayCount() + "）");
                    break;
                case 2:
                    typeView.setText("病假（共" + leave.getDayCount() + "）");
                    break;
                default:
                    typeView.setText("其他（共" + leave.getDayCount() + "）");
                    break;
            }

            // 根据请假条的不同状态,显示不同布局
            switch (leave.getStatus()) {
                case 4:// 已到期
                    // 1已通过,2待审批,3拒绝,4已到期,5待销假
                    statusView.setText("已到期");
                    statusView.setBackgroundColor(redColor);

                    passArrow.setVisibility(View.GONE); // 已通过
                    passView.setVisibility(View.GONE);
                    passTimeView.setVisibility(View.GONE);

                    waitView.setVisibility(View.GONE);// 待销假
                    waitArrow.setVisibility(View.GONE);

                    // 设置消假view的可视性
                    if (leave.getUser() != null && leave.getUser().getId() == AppConstants.currentUser.getId()) {
                        sickLeaveArrow.setVisibility(View.VISIBLE);
                        sickLeaveView.setVisibility(View.VISIBLE);
                    } else {
                        sickLeaveArrow.setVisibility(View.GONE);
                        sickLeaveView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    statusView.setText("已通过");
                    statusView.setBackgroundColor(greenColor);

                    remarksLayout.setVisibility(View.GONE);

                    passArrow.setVisibility(View.GONE);
                    passView.setVisibility(View.GONE);
                    passTimeView.setVisibility(View.GONE);

                    waitView.setVisibility(View.GONE);// 待销假
                    waitArrow.setVisibility(View.GONE);

                    // 设置消假view的可视性
                    if (leave.getUser() != null && leave.getUser().getId() == AppConstants.currentUser.getId()) {
                        sickLeaveArrow.setVisibility(View.VISIBLE);
                        sickLeaveView.setVisibility(View.VISIBLE);
                    } else {
                        sickLeaveArrow.setVisibility(View.GONE);
                        sickLeaveView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    statusView.setText("待审批");
                    statusView.setBackgroundColor(redColor);

                    remarksLayout.setVisibility(View.GONE);

                    passArrow.setVisibility(View.GONE);// 已通过
                    passView.setVisibility(View.GONE);
                    passTimeView.setVisibility(View.GONE);

                    waitView.setVisibility(View.GONE);// 待销假
                    waitArrow.setVisibility(View.GONE);

                    sickLeaveArrow.setVisibility(View.GONE);
                    sickLeaveView.setVisibility(View.GONE);
                    break;
                case 5:// 待审批
                    statusView.setText("待审批");
                    statusView.setBackgroundColor(redColor);

                    remarksLayout.setVisibility(View.GONE);

                    passArrow.setVisibility(View.GONE);// 已通过
                    passView.setVisibility(View.GONE);
                    passTimeView.setVisibility(View.GONE);

                    waitView.setVisibility(View.VISIBLE);// 待销假
                    waitArrow.setVisibility(View.VISIBLE);

                    sickLeaveArrow.setVisibility(View.GONE);
                    sickLeaveView.setVisibility(View.GONE);
                    break;
                case 7:
                case 3: // 拒绝
                    statusView.setText("已拒绝");
                    statusView.setBackgroundColor(grayColor);

                    if (leave.getUser() != null
                            && leave.getUser().getId() == AppConstants.currentUser.getId()) {
                        // This must run before the approver layout methods further down. Those
                        // methods hide firstArrow whenever applyAgainView is already visible.
                        // Inside this branch isCurrentUser is always true, because it was set from
                        // the same id comparison.
                        setApplyAgainVisible(isCurrentUser);// 设置重新申请可视性
                    }

                    Remarks remarks = leave.getRemarks();
                    if (remarks != null) {
                        String name = remarks.getUserName();
                        String reason = remarks.getRefusalReasons();
                        String time = remarks.getTimestamp();
                        String formattedTime = "";
                        try {
                            // If the timestamp cannot be parsed, the time shows as an empty
                            // string.
                            formattedTime = DateUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss",
                                    "MM月dd日 HH:mm");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 设置拒绝信息
                        remarksUserView.setText(name);
                        remarksTimeView.setText(formattedTime);
                        remarksContentView.setText(reason);

                        remarksLayout.setVisibility(View.VISIBLE);
                    }

                    passArrow.setVisibility(View.GONE);// 已通过
                    passView.setVisibility(View.GONE);
                    passTimeView.setVisibility(View.GONE);

                    waitView.setVisibility(View.GONE);// 待销假
                    waitArrow.setVisibility(View.GONE);

                    sickLeaveArrow.setVisibility(View.GONE);
                    sickLeaveView.setVisibility(View.GONE);
                    break;
                case 6:
                    statusView.setText("已通过");
                    statusView.setBackgroundColor(greenColor);

                    remarksLayout.setVisibility(View.GONE);

                    passArrow.setVisibility(View.VISIBLE);// 已通过
                    passView.setVisibility(View.VISIBLE);
                    passTimeView.setVisibility(View.VISIBLE);

                    waitView.setVisibility(View.GONE);// 待销假
                    waitArrow.setVisibility(View.GONE);

                    sickLeaveArrow.setVisibility(View.GONE);
                    sickLeaveView.setVisibility(View.GONE);
                    break;
            }
            // Unlike the reason view above, this is set even when the reason is empty.
            contentView.setText(leave.getReason());
            String time = leave.getTimestamp();
            // An empty timestamp leaves both time views with their previous text.
            if (!TextUtils.isEmpty(time)) {
                time = DateUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss",
                        "MM月dd日 HH:mm");
                applyTimeView.setText(time);
                timeView.setText(time);
            }
            if (leave.getDays() != null && leave.getDays().size() > 0) {
                String startTime = leave.getDays().get(0).getDayTime();
                // 设置开始时间
                startTimeView.setText(startTime);
                StringBuffer buffer = new StringBuffer();
                buffer.append(" 第").append(DateUtils.getWeekIndex(startTime))
                        .append("周").append(DateUtils.getWeekday(startTime));
                // The start line uses the first class index of the first day, and the end line
                // uses the last index of the last day. For days [{1,2},{3,4}] the start ends with
                // "第1节" and the end with "第4节". An empty index list gives "第节".
                buffer.append(" 第");
                List<ClassIndex> indexs = leave.getDays().get(0)
                        .getClassIndexs();
                if (indexs != null && indexs.size() > 0) {
                    buffer.append(indexs.get(0).getIndex());
                }
                buffer.append("节");
                //设置开始节次
                startIndexView.setText(buffer.toString());
                // The buffer is reused for the end line, so it must be emptied first.
                buffer.setLength(0);// 重置
                // 结束时间
                String endTime = leave.getDays().get(leave.getDays().size() - 1).getDayTime();
                //设置结束时间
                endTimeView.setText(endTime);
                buffer.append(" 第")
                        .append(DateUtils.getWeekIndex(endTime)).append("周")
                        .append(DateUtils.getWeekday(endTime));
                buffer.append(" 第");
                List<ClassIndex> indexs2 = leave.getDays()
                        .get(leave.getDays().size() - 1).getClassIndexs();
                if (indexs2 != null && indexs2.size() > 0) {
                    buffer.append(indexs2.get(indexs2.size() - 1).getIndex());
                }
                buffer.append("节");
                // 设置假条结束时间
                endIndexView.setText(buffer.toString());
            }
            // 已到期时隐藏审批人并清空申请时间
            if (leave.getStatus() == 4) {
                hideExpiredViews();
                applyTimeView.setText("");
            } else {
                // An empty examiner list leaves the approver views as the layout defines them.
                int size = examineds.size();
                if (examineds != null && size != 0) {

                    // Layouts exist for one to three approvers. Views at index i belong to
                    // examineds.get(i).
                    switch (size) {
                        case 1:
                            showSingleApproverLayout();
                            break;
                        case 2:
                            showTwoApproverLayout();
                            break;
                        case 3:
                            showThreeApproverLayout();
                            break;
                    }

                    for (int i = 0; i < size; i++) {
                        Glide.with(this).load(ApiConfig.uploadUrl + examineds.get(i).getImagePath()).placeholder(R.drawable.my_img_user).into(approverAvatars.get(i));
                        approverNames.get(i).setText(examineds.get(i).getName());
                        int status = examineds.get(i).getStatus();
                        if (status == 1) {
                            approverStatusIcons.get(i).setImageResource(R.drawable.common_icon_pass);
                            // The icon follows its avatar's visibility, so the layout switch above
                            // must run before this loop. Otherwise icons can appear for approver
                            // slots that are hidden.
                            if (approverAvatars.get(i).getVisibility() == View.VISIBLE) {
                                approverStatusIcons.get(i).setVisibility(View.VISIBLE);
                            } else {
                                approverStatusIcons.get(i).setVisibility(View.GONE);
                            }
                        } else if (status == 2) {
                            approverStatusIcons.get(i).setVisibility(View.GONE);
                        } else if (status == 3) {
                            approverStatusIcons.get(i).setImageResource(R.drawable.common_icon_no_pass);
                            if (approverAvatars.get(i).getVisibility() == View.VISIBLE) {
                                approverStatusIcons.get(i).setVisibility(View.VISIBLE);
                            } else {
                                approverStatusIcons.get(i).setVisibility(View.GONE);
                            }
                        } else {
                            approverStatusIcons.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }

            showImages(leave.getImages());// 显示图片
        }
    }

    /**
     * 隐藏已到期的布局
     */
    private void hideExpiredViews() {
        firstArrow.setVisibility(View.GONE);
        firstApproverStatus.setVisibility(View.GONE);
        firstApproverName.setVisibility(View.GONE);
        firstApproverAvatar.setVisibility(View.GONE);
    }

    /**
     * 初始化视图数组
     */
    private void initViewLists() {
        approverStatusIcons = new ArrayList<>();
        approverStatusIcons.add(firstApproverStatus);
        approverStatusIcons.add(secondApproverStatus);
        approverStatusIcons.add(thirdApproverStatus);

        approverAvatars = new ArrayList<>();
        approverAvatars.add(firstApproverAvatar);
        approverAvatars.add(secondApproverAvatar);
        approverAvatars.add(thirdApproverAvatar);

        approverNames = new ArrayList<>();
        approverNames.add(firstApproverName);
        approverNames.add(secondApproverName);
        approverNames.add(thirdApproverName);

        imageViews.add(image1View);
        imageViews.add(image2View);
        imageViews.add(image3View);

        confirmDialog = new CommonDialog(this);
        confirmDialog.setTitleText("确认销假？");
        confirmDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is dismissed before submitting, so the progress dialog shown in
                // onStart is not stacked under it.
                confirmDialog.dismiss();
                submitSickLeave();
            }
        });
    }

    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.btn_leave_details_agree:
                submitApproval(1, "");// 同意
                break;
            case R.id.btn_leave_details_refused:
                refuseDialog.show();
                break;
            case R.id.tv_leave_details_apply_again:
                if (leave != null) {
                    if (leave.getStatus() == 3) { // 拒绝
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("leave", leave);
                        // Request code 5 makes onActivityResult close this screen after a
                        // successful re-apply.
                        switchToActivityForResult(LeaveApplyActivity.class,
                                bundle, 5);
                    } else if (leave.getStatus() == 7) {
                        submitSickLeave();
                    }
                }
                break;
        }
    }

    /**
     * 点击图片
     *
     * @param view
     */
    @OnClick(ids = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_image1:
                showImagePager(0);
                break;
            case R.id.iv_image2:
                showImagePager(1);
                break;
            case R.id.iv_image3:
                showImagePager(2);
                break;
        }
    }

    /**
     * 启动图片浏览器
     */
    private void showImagePager(int position) {
        if (leave != null && leave.getImages() != null) {
            ArrayList<String> paths = new ArrayList<>();
            for (Image image : leave.getImages()) {
                paths.add(image.getPath());
            }
            if (paths != null && paths.size() > 0) {
                Intent intent = new Intent(this, DisplayPictureActivity.class);
                intent.putExtra("images", paths);
                intent.putExtra("index", position);
                // A tap beyond the number of images does nothing. For example, with two images,
                // tapping the third view opens no pager.
                if (position < paths.size()) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 初始化输入原因dialog
     */
    private void initRefuseDialog() {
        refuseDialog = new RefuseReasonDialog(this);
        refuseDialog.setDefaultCancel();
        refuseDialog.setConfirmListener(new RefuseReasonDialog.ConfirmListener() {
            @Override
            public void onClick(View v, String reason) {
                // An empty reason keeps the dialog open and sends nothing.
                if (TextUtils.isEmpty(reason)) {
                    ToastUtils2.show(LeaveDetailsActivity.this, "请输入拒绝原因");
                    return;
                }
                // 显示拒绝
                remarksLayout.setVisibility(View.VISIBLE);

                // 隐藏拒绝和同意按钮
                agreeButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);

                refuseReason = reason;

                submitApproval(2, reason);// 提交审批
            }
        });
    }

    /**
     * 请求请假条详情
     */
    private void requestLeaveDetail() {
        LeaveDetailsRequest request = new LeaveDetailsRequest();
        request.getQuery().setId(leaveId);
        MApplication.apiRequest.send(request, this, 1);
    }

    public void onSuccess(LeaveDetailsResponse response,
                          int identify) {
        handleDetailResponse(response);
    }

    /**
     * Any leave passed in the bundle is replaced here. onCache also lands here, so a cached result
     * and then the network result can each render the page.
     */
    private void handleDetailResponse(LeaveDetailsResponse response) {
        this.leave = response.getQuery().getLeave();
        leaveId = leave.getId();

        showLeaveDetail(leave);
    }

    /**
     * 提交审批
     *
     * @param status 同意/拒绝
     * @param reason 若是拒绝需要原因
     */
    private void submitApproval(int status, String reason) {
        LeaveExaminedApprovedRequest request = new LeaveExaminedApprovedRequest();
        LeaveExaminedApprovedQuery query = request.getQuery();
        // User type 1 sends action TWO and every other type sends ONE. The same type check decides
        // whether the class name is shown.
        if (AppConstants.currentUser.getType() == 1) {
            query.setAction(QueryAction.TWO);
        } else {
            query.setAction(QueryAction.ONE);
        }
        // A reason is only sent when refusing.
        if (status == 1) {
            query.setType(status);
        } else {
            query.setType(status);
            query.setReason(reason);
        }
        query.setId(leaveId);
        // The status doubles as the request identifier, which onSuccess uses to tell agree from
        // refuse.
        MApplication.apiRequest.send(request, this, status);
    }

    public void onSuccess(LeaveExaminedApprovedResponse response,
                          int identify) {
        // Only a query status of 0 clears the input, refreshes and notifies. Any other status
        // leaves the page as it is.
        if (response.getQuery().getStatus() == 0) {
            if (refuseDialog != null) {
                refuseDialog.clearInput();
            }
            // This lets the caller refresh its list when this screen closes.
            setResult(RESULT_OK);// 通知主界面刷新
            requestLeaveDetail();
            // The identifier is the status passed to submitApproval, 1 for agree and 2 for refuse,
            // so it picks the toast here.
            if (identify == 1) {// 已同意
                ToastUtils2.show(getApplicationContext(), "已同意");
            } else {// 拒绝
                ToastUtils2.show(getApplicationContext(), "已拒绝");
                // The reason was stored when refusing, because the response does not carry it
                // back. A null value shows "未知".
                remarksContentView.setText((refuseReason == null) ? ("未知") : (refuseReason));
            }

            // 发送广播
            sendBroadcast(new Intent("com.gartenix.biqin.notification"));
        }
    }

    public void onFailure(int identify) {
    }

    public void onStart(int identify) {
        progressDialogShow();
    }

    public void onFinish(int identify) {
        progressDialogDismiss();
    }

    public void onCache(LeaveDetailsResponse response, int identify) {
        handleDetailResponse(response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 5 comes from re-applying. On success the result is passed up and this
            // screen closes instead of refreshing.
            if (requestCode == 5) {// 回到假条主页,刷新假条
                setResult(resultCode);
                finish();
            } else {
                requestLeaveDetail();// 刷新详情
                setResult(resultCode);// 通知主页刷新
            }
        }
    }

    @OnClick(value = R.id.tv_leave_details_sick_leave)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_leave_details_sick_leave:
                // Only the applicant can open the cancellation confirm dialog.
                if (leave.getUser() != null && AppConstants.currentUser != null && AppConstants.currentUser.getId() == leave.getUser().getId()) {
                    confirmDialog.show();
                }
                break;
        }
    }

    /**
     * 提交消假
     */
    private void submitSickLeave() {
        SickLeaveSubmitRequest request = new SickLeaveSubmitRequest();
        request.getQuery().setId(leave.getId());
        MApplication.apiRequest.send(request, this, 1);
    }

    public void onSuccess(SickLeaveSubmitResponse response,
                          int identify) {
        handleSickLeaveResponse(response);
    }

    /**
     * 消假结果
     *
     * @param response
     */
    private void handleSickLeaveResponse(SickLeaveSubmitResponse response) {
        if (response.getQuery().getStatus() == 0) {
            // 隐藏审批人状态
            firstApproverStatus.setVisibility(View.GONE);
            secondApproverStatus.setVisibility(View.GONE);
            thirdApproverStatus.setVisibility(View.GONE);

            setResult(RESULT_OK);
            ToastUtils2.show(this, "提交成功");
            // 重新获取详情
            requestLeaveDetail();
        }
    }

    /**
     * 显示图片
     */
    private void showImages(List<Image> images) {
        if (images != null && images.size() > 0) {
            // Images fill image1View to image3View in list order.
            for (int i = 0; i < images.size(); i++) {
                Glide.with(this)
                        .load(ApiConfig.uploadUrl + images.get(i).getPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().animate(R.anim.my_alpha2_action)
                        .into(imageViews.get(i));
            }
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请假条状态广播接收者
     */
    class LeaveStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gartenix.biqin.notification")) {
                int type = intent.getIntExtra("type", -1);
                // Only types 6 to 20 reload the details. The broadcast this activity sends after
                // an approval has no type, reads as -1, and so does not trigger a second reload.
                if (type > 5 && type < 21) {
                    // 更新详情
                    requestLeaveDetail();
                }
            }
        }
    }

}
