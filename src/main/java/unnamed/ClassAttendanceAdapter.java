/*
 * Binds one attendance row per model. The row's id decides whether it is a "load all" placeholder
 * or a data row. For a data row, the mode chosen at construction decides which model type the item
 * is cast to before its attendance is formatted.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.User;

import java.util.List;

/**
 * Attendance-rate rows of the real-time / history lists. The mode tells what the rows are: 1
 * classes, 2 faculties, 3 instructors, 4 teachers. The lists end with a row of id -1 when more rows
 * remain on the server; that row shows only "加载全部" (tv_list_load_all), which the lists hand to
 * setOnItemChildClickListener.
 */
public class ClassAttendanceAdapter extends BaseRecyclerAdapter<BaseModel> {

    private static final int MODE_CLASS = 1;
    private static final int MODE_FACULTY = 2;
    private static final int MODE_INSTRUCTOR = 3;
    private static final int MODE_TEACHER = 4;

    private final int mode;

    public ClassAttendanceAdapter(Context context, List<BaseModel> data, int mode) {
        super(context, data);
        this.mode = mode;
    }

    @Override
    public void convert(RecyclerViewHolder holder, BaseModel item, int position) {
        TextView nameView = holder.getView(R.id.tv_item_name);
        TextView attendanceView = holder.getView(R.id.tv_item_attendance);
        View arrowView = holder.getView(R.id.iv_item_arrow_right);
        View loadAllView = holder.getView(R.id.tv_list_load_all);

        // Every view's visibility is set on each bind, in both directions. A recycled holder that
        // last showed the placeholder row then shows a data row correctly, and the reverse.
        boolean loadAllRow = item.getId() == -1;
        int rowVisibility = loadAllRow ? View.GONE : View.VISIBLE;
        nameView.setVisibility(rowVisibility);
        attendanceView.setVisibility(rowVisibility);
        arrowView.setVisibility(rowVisibility);
        loadAllView.setVisibility(loadAllRow ? View.VISIBLE : View.GONE);
        if (loadAllRow) {
            return;
        }

        nameView.setText(item.getName());
        // Each item must be of the type its mode names: Class for 1, Faculty for 2, User for 3 and
        // 4. Any other type throws ClassCastException. An unknown mode leaves the attendance text
        // blank.
        switch (mode) {
            case MODE_CLASS:
                attendanceView.setText(DensityUtil.formatAttendance(((com.gartenix.business.model.Class) item).getAttendance()));
                break;
            case MODE_FACULTY:
                attendanceView.setText(DensityUtil.formatAttendance(((com.gartenix.business.model.Faculty) item).getAttendance()));
                break;
            case MODE_INSTRUCTOR:
            case MODE_TEACHER:
                attendanceView.setText(DensityUtil.formatAttendance(((User) item).getAttendance()));
                break;
            default:
                attendanceView.setText("");
                break;
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_class_attendance;
    }
}
