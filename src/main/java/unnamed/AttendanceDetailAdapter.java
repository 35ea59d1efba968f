/*
 * Binds attendance detail items to recycler rows. Each row shows the item's timestamp, its week
 * and class numbers wrapped in labels, and a type label. The type label comes from one
 * adapter-wide code that callers set through isItemClickEnabled. The row background depends on
 * whether the base adapter holds an item click listener.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Item;

import java.util.List;

public class AttendanceDetailAdapter extends BaseRecyclerAdapter<Item> {

    /**
     * Attendance type code shared by every row; it is 0 until isItemClickEnabled sets it.
     */
    private int type;

    public AttendanceDetailAdapter(Context context, List<Item> lists) {
        super(context, lists);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_individual_attendance_detail;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Item item, int position) {
        TextView tvTimestamp = (TextView) holder.itemView.findViewById(R.id.tv_timestamp);
        TextView tvWeekIndex = (TextView) holder.itemView.findViewById(R.id.tv_week_index);
        TextView classIndex = (TextView) holder.itemView.findViewById(R.id.tv_class_index);
        TextView tvType = (TextView) holder.itemView.findViewById(R.id.tv_type);
        if (item != null) {
            tvTimestamp.setText(item.getTimestamp());
            // A week index of 3 shows as 第3周; the class line below follows the same pattern with
            // 节.
            tvWeekIndex.setText("第" + item.getWeekIndex() + "周");
            classIndex.setText("第" + item.getClassIndex() + "节");
            // Codes 1 to 4 pick the absent, late, leaving early and leave labels. For any other
            // value, including the initial 0, the type view keeps the text it already holds.
            switch (this.type) {
                case 1:
                    tvType.setText("旷课");
                    break;
                case 2:
                    tvType.setText("迟到");
                    break;
                case 3:
                    tvType.setText("早退");
                    break;
                case 4:
                    tvType.setText("请假");
                    break;
            }
            // With a click listener set, rows get the selectable drawable as background; otherwise
            // they get plain white.
            if (itemClickListener != null) {
                holder.itemView.setBackgroundResource(R.drawable.item_select);
            } else {
                holder.itemView.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public void bindItemView(RecyclerViewHolder itemHolder, int position) {
        super.bindItemView(itemHolder, position);


    }

    public void isItemClickEnabled(int type) {
        this.type = type;
    }
}
