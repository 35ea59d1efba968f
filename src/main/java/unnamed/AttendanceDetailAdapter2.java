package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Item;

import java.util.List;

public class AttendanceDetailAdapter2 extends BaseRecyclerAdapter<Item> {


    public AttendanceDetailAdapter2(Context context, List<Item> datas) {
        super(context, datas);
    }

    public AttendanceDetailAdapter2(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Item data, int position) {
        TextView tvWeekIndex = (TextView) holder.getView(R.id.tv_week_index);
        TextView tvClassIndex = (TextView) holder.getView(R.id.tv_class_index);
        TextView tvType = (TextView) holder.getView(R.id.tv_type);
        TextView tvTimestamp = (TextView) holder.getView(R.id.tv_timestamp);

        String date = data.getTimestamp();
        // Shows at most the first 10 characters of the timestamp; shorter strings are shown whole.
        // getTimestamp must not return null.
        tvTimestamp.setText(date.length() > 10 ? date.substring(0, 10) : date);
        // The class index is shown as a numeral produced by isItemClickEnabled.
        tvClassIndex.setText("第" + isItemClickEnabled(data.getClassIndex()) + "节");
        int status = data.getStatus();
        // This default label covers status 0 and any status not listed below.
        String stu = "正常";
        switch (status) {
            case 4:
                stu = "请假";
                break;
            case 2:
                stu = "迟到";
                break;
            case 3:
                stu = "早退";
                break;
            case 1:
                stu = "旷课";
                break;
        }
        tvType.setText(stu);
        tvWeekIndex.setText("第" + data.getWeekIndex() + "周");
        // The selectable background depends on whether a click listener is set at bind time, and
        // is reset on every bind.
        if (itemClickListener != null) {
            holder.itemView.setBackgroundResource(R.drawable.item_select);
        } else {
            holder.itemView.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_individual_attendance_detail;
    }

    /**
     * Maps 0 to 14 to Chinese numerals, with 11 to 14 written as compounds. Any other value, for
     * example 15 or -1, falls back to its decimal digits.
     */
    private String isItemClickEnabled(int child) {
        String time = "";
        switch (child) {
            case 0:
                time = "" + "〇";
                break;
            case 1:
                time = "" + "一";
                break;
            case 2:
                time = "" + "二";
                break;
            case 3:
                time = "" + "三";
                break;
            case 4:
                time = "" + "四";
                break;
            case 5:
                time = "" + "五";
                break;
            case 6:
                time = "" + "六";
                break;
            case 7:
                time = "" + "七";
                break;
            case 8:
                time = "" + "八";
                break;
            case 9:
                time = "" + "九";
                break;
            case 10:
                time = "" + "十";
                break;
            case 11:
                time = "" + "十一";
                break;
            case 12:
                time = "" + "十二";
                break;
            case 13:
                time = "" + "十三";
                break;
            case 14:
                time = "" + "十四";
                break;
            default:
                time = "" + child;
                break;
        }
        return time;
    }

    private String isChildClickEnabled(int child) {
        String time = "";
        switch (child) {
            case 1:
                time = "一";
                break;
            case 2:
                time = "二";
                break;
            case 3:
                time = "三";
                break;
            case 4:
                time = "四";
                break;
            case 5:
                time = "五";
                break;
            case 6:
                time = "六";
                break;
            case 7:
                time = "〇";
                break;
            case 0:
                time = "〇";
                break;
        }
        return time;
    }
}
