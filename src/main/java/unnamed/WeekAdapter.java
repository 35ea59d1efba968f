/*
 * Binds week numbers into fixed 48dp square cells and highlights the cell whose value equals the
 * stored selection with a green circle and white text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;

import java.util.List;

public class WeekAdapter extends BaseRecyclerAdapter<Integer> {
    private int selectedValue;
    private int itemSize;

    /**
     * Stores its argument as the selected week value. bindItem compares this against item values,
     * not positions, and its default of 0 highlights nothing unless a week 0 exists.
     */
    public void isItemClickEnabled(int position) {
        this.selectedValue = position;
    }

    public WeekAdapter(Context context, List<Integer> data) {
        super(context, data);
        itemSize = DensityUtil.dip2px(context, 48.0F);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, Integer item, int position) {
        TextView tvWeek = holder.getView(R.id.tv_item_week);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The size is reapplied on every bind, and the else branch resets color and background so
        // recycled cells lose an old highlight.
        params.height = itemSize;
        params.width = itemSize;
        tvWeek.setText(String.valueOf(item));
        if(selectedValue == item){
            tvWeek.setBackgroundResource(R.drawable.shape_green_circle);
            tvWeek.setTextColor(Color.WHITE);
        } else {
            tvWeek.setBackgroundColor(Color.TRANSPARENT);
            tvWeek.setTextColor(0xFF666666);
        }
    }

    @Override
    public int getItemLayout(int type) {
        return R.layout.item_week;
    }
}
