/*
 * Renders each lesson index as a fixed-width tile, with the tile background and status text chosen
 * from the index's status code. The constructor works out the tile width once and resolves the
 * three text colours once. convert reuses these fields for every row instead of looking them up on
 * each bind.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.ClassIndex;

import java.util.List;

public class ClassIndexAdapter2 extends BaseRecyclerAdapter<ClassIndex> {
	/**
	 * Tile width in pixels: a quarter of the screen width that is left after 16dp is subtracted.
	 */
	private int itemWidth;
	private int greenColor;
	private int grayColor;
	private int redColor;

	public ClassIndexAdapter2(Context context, List<ClassIndex> classIndexs) {
		super(context, classIndexs);
		int screenWidth = DensityUtil.getScreenWidth(context);
		int dip2px = DensityUtil.dip2px(context, 16.0F);
		// Shifting right by 2 divides by four and rounds down for non-negative values, e.g. a 1080
		// px screen minus 48 px gives 1032, and 1032 >> 2 is 258.
		itemWidth = (screenWidth-dip2px) >> 2;
		// Context.getColor exists from API 23 (M); older versions fall back to the Resources call
		// that takes no theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			greenColor = context.getColor(R.color.green_main_text);
			grayColor = context.getColor(R.color.gray_class_index);
			redColor = context.getColor(R.color.red_badge);
		} else {
			greenColor = context.getResources().getColor(R.color.green_main_text);
			grayColor = context.getResources().getColor(R.color.gray_class_index);
			redColor = context.getResources().getColor(R.color.red_badge);
		}
	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_home_class_index;
	}

	@Override
	public void convert(RecyclerViewHolder holder, ClassIndex classIndex, int position) {
		// Writes the computed width straight into the row's existing layout params on every bind,
		// so every tile gets the same width.
		holder.itemView.getLayoutParams().width = itemWidth;
		LinearLayout ll_item_class_index = holder.getView(R.id.ll_item_class_index);
		TextView tv_item_class_index = holder.getView(R.id.tv_item_class_index_left);
		TextView tv_item_class_index_right = holder.getView(R.id.tv_item_class_index_right);

		tv_item_class_index.setText("第" + classIndex.getIndex() + "节");
		// Status 6 is awaiting sign-in and shown gray, and 5 is normal and shown green. Any other
		// status is red: 1 to 4 get labels, and other values show no text.
		if (classIndex.getStatus() == 6) {//待签
			ll_item_class_index.setBackgroundResource(R.drawable.shape_class_index_gray_bg);
			tv_item_class_index.setBackgroundResource(R.drawable.shape_class_index_gray_left);
			tv_item_class_index_right.setTextColor(grayColor);
			tv_item_class_index_right.setText("待签");
		} else {
			// Every status except pending shares the green tile background; only the right-hand
			// text colour tells normal apart from the red cases.
			ll_item_class_index.setBackgroundResource(R.drawable.shape_class_index_green_bg);
			tv_item_class_index.setBackgroundResource(R.drawable.shape_class_index_green_left);
			if (classIndex.getStatus() == 5) {
				tv_item_class_index_right.setText("正常");
				tv_item_class_index_right.setTextColor(greenColor);
			} else {
				tv_item_class_index_right.setTextColor(redColor);
				switch (classIndex.getStatus()) {
					case 1:
						tv_item_class_index_right.setText(" 旷课");
						break;
					case 2:
						tv_item_class_index_right.setText("迟到");
						break;
					case 3:
						tv_item_class_index_right.setText("早退");
						break;
					case 4:
						tv_item_class_index_right.setText("请假");
						break;
					default:
						// Clearing the text keeps a recycled tile from showing the label of a
						// previous row.
						tv_item_class_index_right.setText("");
						break;
				}
			}
		}
	}
}
