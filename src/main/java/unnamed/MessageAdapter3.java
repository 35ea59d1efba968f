/*
 * Binds personal message rows. Each row shows the title and a reformatted timestamp, then one of
 * three layouts chosen in order: a leave request with its period and type, a schedule state with
 * the monitor, semester and review badge, or plain content text. The badge colours are resolved
 * once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.Leave;
import com.gartenix.business.model.Message;

/**
 * 消息界面（个人消息-列表）
 */
public class MessageAdapter3 extends BaseRecyclerAdapter<Message> {

    private int greenColor, grayColor, redColor;

    public MessageAdapter3(Context context) {
        super(context);
        // Context.getColor exists from API 23; older releases read the colour through
        // getResources.
        if (Build.VERSION.SDK_INT >= 23) {
            grayColor = context.getColor(R.color.gray_pass);
            redColor = context.getColor(R.color.red_badge);
            greenColor = context.getColor(R.color.green_main_text);
        } else {
            grayColor = context.getResources().getColor(R.color.gray_pass);
            redColor = context.getResources().getColor(R.color.red_badge);
            greenColor = context.getResources().getColor(R.color.green_main_text);
        }
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Message data, int position) {

        TextView tvTitle1 = holder.getView(R.id.tv_message_title1),
                tvStatus = holder.getView(R.id.tv_item_message_status),
                tvTitle2 = holder.getView(R.id.tv_message_title2),
                tvTime1 = holder.getView(R.id.tv_message_time1),
                tvTime2 = holder.getView(R.id.tv_message_time2),
                tvTimestamp = holder.getView(R.id.tv_item_message_timestamp);

        tvTitle1.setText(data.getTitle());

        Leave leave = data.getLeave();

        // Expects "yyyy-MM-dd HH:mm:ss" and shows "MM月dd日 HH:mm". If parsing fails, the
        // timestamp view is cleared.
        try {
            String reformat = DateUtils.formatTime(data.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
            tvTimestamp.setText(reformat);
        } catch (Exception e) {
            tvTimestamp.setText("");
            e.printStackTrace();
        }

        // Only a leave with a positive id takes this branch, so a Leave with id 0 falls through to
        // the schedule and content checks.
        if (leave != null && leave.getId() > 0) { //是请假申请进度，状态大于3的在这里设为已通过
            // This writes status 1 back into the Leave held by the message, so any later reader of
            // the same object sees it as approved. The change applies only when the current user's
            // type is not 1.
            if (AppConstants.currentUser.getType() != 1 && leave.getStatus() > 3) {
                leave.setStatus(1);
            }

            // The class-index lists are read at index 0 and at size - 1 without a size check. The
            // start line uses the first day's first index and the end line the last day's last
            // index, so each of those days must hold at least one index.
            if (leave.getDays() != null && leave.getDays().size() > 0) {
                Day day = leave.getDays().get(0);
                StringBuilder startDate = new StringBuilder();
                startDate.append("开始时间: ");
                String dayTime = day.getDayTime();
                startDate.append(dayTime).append(" 第").append(DateUtils.getWeekNumber(dayTime)).append("周").append(DateUtils.getWeekDayName(dayTime)).append(" 第");
                startDate.append(day.getClassIndexs().get(0).getIndex()).append("节");
                tvTime1.setText(startDate.toString());

                StringBuilder endDate = new StringBuilder();
                Day day1 = leave.getDays().get(leave.getDays().size() - 1);
                endDate.append("结束时间: ");
                String dayTime1 = day1.getDayTime();
                endDate.append(dayTime1).append(" 第").append(DateUtils.getWeekNumber(dayTime1)).append("周").append(DateUtils.getWeekDayName(dayTime1)).append(" 第");
                endDate.append(day1.getClassIndexs().get(day1.getClassIndexs().size() - 1).getIndex()).append("节");
                tvTime2.setText(endDate.toString());
            }

            // Leave type 1 is personal leave and type 2 is sick leave; any other code shows as
            // "other". Each label is followed by the total day count.
            switch (leave.getLeaveType()) {
                case 1:
                    tvTitle2.setText("事假" + " (共" + leave.getDayCount() + ")");
                    break;
                case 2:
                    tvTitle2.setText("病假" + "( 共" + leave.getDayCount() + ")");
                    break;
                default:
                    tvTitle2.setText("其他" + " (共" + leave.getDayCount() + ")");
                    break;
            }
            // Leave rows never show the review badge. Both time lines are made visible again
            // because a content row may have hidden them on a recycled view.
            tvStatus.setVisibility(View.GONE);
            tvTime1.setVisibility(View.VISIBLE);
            tvTime2.setVisibility(View.VISIBLE);
        } else if (data.getScheduleState() != null) {
            String semester = data.getScheduleState().getSemester();
            tvTitle2.setText(data.getScheduleState().getMonitor() + " (考勤干部)");
            tvTime1.setText(semester);
            tvTime2.setText("");
            tvTime1.setVisibility(View.VISIBLE);
            tvTime2.setVisibility(View.VISIBLE);
            int status = data.getScheduleState().getStatus();
            // Status 2 and 3 both count as pending in red and 1 as approved in green; any other
            // status hides the badge.
            if (status == 3 || status == 2) { //待审核
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("待审批");
                tvStatus.setBackgroundColor(redColor);
            } else if (data.getScheduleState().getStatus() == 1) { //已同意
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("已通过");
                tvStatus.setBackgroundColor(greenColor);
            } else {
                tvStatus.setVisibility(View.GONE);
            }

        } else if (!TextUtils.isEmpty(data.getContent())) {
            tvTitle2.setText(data.getContent());
            tvTime1.setVisibility(View.GONE);
            tvTime2.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_message_personal_reminder;
    }
}
