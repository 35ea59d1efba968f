/*
 * Binds one attendance record per row of a recycler list, filling the week, class period, status
 * and date labels from an Item. The base adapter drives binding and gets the row layout from
 * getItemLayout. bindView turns the numeric fields into Chinese display text, using
 * toChineseNumeral for the class period. The row background depends on whether a click listener is
 * set on the adapter when the row binds.
 */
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
        TextView tvWeekIndex = holder.getView(R.id.tv_week_index);
        TextView tvClassIndex = holder.getView(R.id.tv_class_index);
        TextView tvType = holder.getView(R.id.tv_type);
        TextView tvTimestamp = holder.getView(R.id.tv_timestamp);

        // Only the first 10 characters are shown, which is the date part of a "yyyy-MM-dd
        // HH:mm:ss" string; a string of 10 characters or fewer is shown whole.
        String date = data.getTimestamp();
        tvTimestamp.setText(date.length() > 10 ? date.substring(0, 10) : date);
        // For example, class index 3 gives "第三节", while 15 falls to the default branch of
        // toChineseNumeral and gives "第15节".
        tvClassIndex.setText("第" + toChineseNumeral(data.getClassIndex()) + "节");
        int status = data.getStatus();
        // Status codes 1 to 4 select absent, late, leaving early or on leave. Any other code, 0
        // included, keeps the normal label set here.
        String statusLabel = "正常";
        switch (status) {
            case 4:
                statusLabel = "请假";
                break;
            case 2:
                statusLabel = "迟到";
                break;
            case 3:
                statusLabel = "早退";
                break;
            case 1:
                statusLabel = "旷课";
                break;
        }
        tvType.setText(statusLabel);
        tvWeekIndex.setText("第" + data.getWeekIndex() + "周");
        // A row gets the selectable drawable when a click listener is set, so presses show
        // feedback; without a listener it gets a plain white background.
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
     * Maps 0 to 14 to Chinese numerals by lookup; larger or negative numbers come back as their
     * decimal digits, so -1 gives "-1".
     */
    private String toChineseNumeral(int number) {
        String numeral = "";
        switch (number) {
            case 0:
                numeral = "" + "〇";
                break;
            case 1:
                numeral = "" + "一";
                break;
            case 2:
                numeral = "" + "二";
                break;
            case 3:
                numeral = "" + "三";
                break;
            case 4:
                numeral = "" + "四";
                break;
            case 5:
                numeral = "" + "五";
                break;
            case 6:
                numeral = "" + "六";
                break;
            case 7:
                numeral = "" + "七";
                break;
            case 8:
                numeral = "" + "八";
                break;
            case 9:
                numeral = "" + "九";
                break;
            case 10:
                numeral = "" + "十";
                break;
            case 11:
                numeral = "" + "十一";
                break;
            case 12:
                numeral = "" + "十二";
                break;
            case 13:
                numeral = "" + "十三";
                break;
            case 14:
                numeral = "" + "十四";
                break;
            default:
                numeral = "" + number;
                break;
        }
        return numeral;
    }

    /**
     * Maps 1 to 6 to the numerals one to six, and maps both 0 and 7 to "〇"; any other value
     * returns an empty string.
     */
    private String toWeekdayNumeral(int day) {
        String numeral = "";
        switch (day) {
            case 1:
                numeral = "一";
                break;
            case 2:
                numeral = "二";
                break;
            case 3:
                numeral = "三";
                break;
            case 4:
                numeral = "四";
                break;
            case 5:
                numeral = "五";
                break;
            case 6:
                numeral = "六";
                break;
            case 7:
                numeral = "〇";
                break;
            case 0:
                numeral = "〇";
                break;
        }
        return numeral;
    }
}
