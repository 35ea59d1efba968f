/*
 * Binds a student's leave requests into list rows. Each row shows the leave type with its day
 * count, the review status as a coloured badge, the submission date, and the start and end of the
 * leave as date, teaching week, weekday and class period. The three badge colours are resolved
 * once in the constructor and reused on every bind. Both constructors go through the context-only
 * one, so the colours are always set.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Day;
import com.gartenix.business.model.Leave;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LeaveAdapter extends BaseRecyclerAdapter<Leave> {

    private int redColor, blueColor, greenColor;

    public LeaveAdapter(Context context, List<Leave> datas) {
        this(context);
        // Holds the caller's list, as BaseRecyclerAdapter's list constructor does.
        this.data = datas;
    }

    public LeaveAdapter(Context context) {
        super(context);
        // API 23 and above resolve the colours against the context theme; older releases use the
        // getColor overload without a theme.
        if (Build.VERSION.SDK_INT >= 23) {
            redColor = context.getResources().getColor(R.color.red_refuse, context.getTheme());
            blueColor = context.getResources().getColor(R.color.blue_btn_normal, context.getTheme());
            greenColor = context.getResources().getColor(R.color.main_green, context.getTheme());
        } else {
            redColor = context.getResources().getColor(R.color.red_refuse);
            blueColor = context.getResources().getColor(R.color.blue_btn_normal);
            greenColor = context.getResources().getColor(R.color.main_green);
        }
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Leave data, int position) {

        TextView tvType = holder.getView(R.id.tv_item_leave_type);
        TextView tvTime = holder.getView(R.id.tv_item_leave_time);
        TextView tvStartTime = holder.getView(R.id.tv_item_leave_start);
        TextView tvEndTime = holder.getView(R.id.tv_item_leave_end);
        TextView tvStatus = holder.getView(R.id.tv_item_leave_status);

        // Type 1 is personal leave and type 2 is sick leave; any other code shows as "other". Each
        // label is followed by the day count.
        switch (data.getLeaveType()) {
            case 1:
                tvType.setText("事假" + "(共" + data.getDayCount() + ")");
                break;
            case 2:
                tvType.setText("病假" + "(共" + data.getDayCount() + ")");
                break;
            default:
                tvType.setText("其他" + "(共" + data.getDayCount() + ")");
                break;
        }

        // Status codes come in pairs: 1 and 6 are approved in green, 2 and 5 are pending in blue,
        // 3 and 7 are refused in red. A code outside 1 to 7 leaves the badge's text and colour
        // unchanged.
        switch (data.getStatus()) {
            case 1:
            case 6:
                tvStatus.setText("已通过");
                tvStatus.setBackgroundColor(greenColor);
                break;
            case 2:
            case 5:
                tvStatus.setText("待审批");
                tvStatus.setBackgroundColor(blueColor);
                break;
            case 3:
            case 7:
                tvStatus.setText("已拒绝");
                tvStatus.setBackgroundColor(redColor);
                break;
            case 4: //学生请假已经到期了
                tvStatus.setText("已到期");
                tvStatus.setBackgroundColor(redColor);
                break;
        }

        // The timestamp is formatted as "yyyy-MM-dd", and substring(5) drops the year and its
        // dash, keeping "MM-dd". An empty timestamp leaves the time view unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (!TextUtils.isEmpty(data.getTimestamp()))
            tvTime.setText(simpleDateFormat.format(DensityUtil.convert(data.getTimestamp())).substring(5));

        // The start comes from the first day and its first class index, the end from the last day
        // and its last class index. For a single day with indexes 3 and 4, the start reads "第3节"
        // and the end "第4节". A day with no indexes gives "第节".
        if (data.getDays() != null && data.getDays().size() > 0) {
            String startTime = data.getDays().get(0).getDayTime();
            StringBuffer sb = new StringBuffer();
            sb.append("开始时间").append(startTime).append(" 第").append(DateUtils.getWeekNumber(startTime)).append("周").append(DateUtils.getWeekDayName(startTime)).append(" 第");
            List<ClassIndex> classIndexs = data.getDays().get(0).getClassIndexs();
            if (classIndexs != null && classIndexs.size() > 0)
                sb.append(classIndexs.get(0).getIndex());
            sb.append("节");
            tvStartTime.setText(sb.toString());
            // The buffer is emptied so the end line can be built in the same StringBuffer.
            sb.setLength(0);
            String endTime = data.getDays().get(data.getDays().size() - 1).getDayTime();
            sb.append("结束时间").append(endTime).append(" 第").append(DateUtils.getWeekNumber(endTime)).append("周").append(DateUtils.getWeekDayName(endTime)).append(" 第");
            List<ClassIndex> classIndexs1 = data.getDays().get(data.getDays().size() - 1).getClassIndexs();
            if (classIndexs1 != null && classIndexs1.size() > 0)
                sb.append(classIndexs1.get(classIndexs1.size() - 1).getIndex());
            sb.append("节");
            tvEndTime.setText(sb.toString());
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_my_leave;
    }
}
