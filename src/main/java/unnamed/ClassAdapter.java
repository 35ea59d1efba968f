/*
 * Lists class entries in a RecyclerView with one row layout, showing each class name and a status
 * label. The label's text and background color depend on the class's table entry status. The three
 * colors are read once in the constructor and reused on every bind.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;

import java.util.List;

public class ClassAdapter extends BaseRecyclerAdapter<com.gartenix.business.model.Class> {
    private int refuseColor;
    private int normalColor;
    private int mainColor;

    public ClassAdapter(Context context) {
        super(context);

        // Context.getColor exists only from API 23; older versions go through Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            refuseColor = context.getColor(R.color.red_refuse);
            normalColor = context.getColor(R.color.blue_btn_normal);
            mainColor = context.getColor(R.color.main_green);
        } else {
            refuseColor = context.getResources().getColor(R.color.red_refuse);
            normalColor = context.getResources().getColor(R.color.blue_btn_normal);
            mainColor =  context.getResources().getColor(R.color.main_green);
        }
    }

    public ClassAdapter(Context context, List<com.gartenix.business.model.Class> data) {
        // this(context) loads the colors; the empty list made by the base constructor is then
        // replaced.
        this(context);
        // Holds the caller's list, as BaseRecyclerAdapter's list constructor does.
        this.data = data;
    }

    @Override
    public void convert(RecyclerViewHolder holder, com.gartenix.business.model.Class t, int position) {
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvRight = holder.getView(R.id.tv_right);
        ImageView ivAllow = holder.getView(R.id.iv_item_arrow_right);
        tvName.setText(t.getName());
        // Status 1 uses the main color and status 3 the refuse color; any other value, 0 included,
        // uses the normal color.
        switch (t.getTableEntryStatus()) {
            case 1:
                tvRight.setText("已审批");
                tvRight.setBackgroundColor(mainColor);
                break;
            case 3:
                tvRight.setText("待审批");
                tvRight.setBackgroundColor(refuseColor);
                break;
            default:
                tvRight.setText("待提交");
                tvRight.setBackgroundColor(normalColor);
                break;
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_class_course_type1;
    }
}
