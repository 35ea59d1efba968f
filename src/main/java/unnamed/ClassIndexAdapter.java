/*
 * Fills one list row per class period with its index label and an attendance status word, through
 * CommonAdapter's convert callback. Both colors are read once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.ClassIndex;

import java.util.List;

public class ClassIndexAdapter extends CommonAdapter<ClassIndex> {
    private int textColor;
    private int badgeColor;

    public ClassIndexAdapter(Context context, List<ClassIndex> data, int layoutId) {
        super(context, data, layoutId);
        badgeColor = context.getResources().getColor(R.color.red_badge);
        textColor = context.getResources().getColor(R.color.text_black);
    }

    @Override
    public void convert(ViewHolder holder, ClassIndex t, int position) {
        TextView tvIndex = holder.findView(R.id.tv_index);
        TextView tvStatus = holder.findView(R.id.tv_status);

        // A null item leaves both views showing whatever the recycled row held.
        if (t != null) {
            // Index 3 is shown as 第3节.
            tvIndex.setText("第" + t.getIndex() + "节");
            // Statuses 1 to 3 are drawn in the badge color and 4 to 5 in the normal text color; 0
            // and unknown values clear the text but keep the recycled view's color.
            switch (t.getStatus()) {
                case 0:
                    tvStatus.setText("");
                    break;
                case 1:
                    tvStatus.setText("待签");
                    tvStatus.setTextColor(badgeColor);
                    break;
                case 2:
                    tvStatus.setText("迟到");
                    tvStatus.setTextColor(badgeColor);
                    break;
                case 3:
                    tvStatus.setText("早退");
                    tvStatus.setTextColor(badgeColor);
                    break;
                case 4:
                    tvStatus.setText("请假");
                    tvStatus.setTextColor(textColor);
                    break;
                case 5:
                    tvStatus.setText("正常");
                    tvStatus.setTextColor(textColor);
                    break;
                default:
                    tvStatus.setText("");
                    break;
            }
        }
    }
}
