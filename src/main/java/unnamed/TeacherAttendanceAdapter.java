/*
 * Binds per-class-period attendance rows. Each row shows the period number, a count of classes or
 * of teachers depending on the mode, and the attendance rate with a percent sign. The mode is
 * fixed when the adapter is constructed.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Section;

import java.util.List;

public class TeacherAttendanceAdapter extends BaseRecyclerAdapter<Section> {

    /**
     * Mode values passed to the constructors. Only MODE_SQUAD changes the bind; any other value,
     * MODE_TEACHER included, shows the teacher count.
     */
    public final static int MODE_TEACHER = 2;
    public final static int MODE_SQUAD = 3;
    private int mode;

    public TeacherAttendanceAdapter(Context context, List<Section> datas, int mode) {
        super(context, datas);
        this.mode = mode;
    }

    public TeacherAttendanceAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Section data, int position) {
        TextView teacherName = holder.getView(R.id.tv_item_teacher_name);
        TextView teacherClass = holder.getView(R.id.tv_item_teacher_class);
        TextView teacherAttendance = holder.getView(R.id.tv_item_teacher_attendance);
        teacherName.setText("第" + data.getSection() + "节");
        if (mode == MODE_SQUAD) {
            teacherClass.setText("共" + data.getTotalSquad() + "个班级上课");
        } else {
            teacherClass.setText("共" + data.getTotalTeacher() + "个教师授课");
        }
        // The attendance value goes through DensityUtil.convert before "%" is appended.
        teacherAttendance.setText(DensityUtil.convert(data.getAttendance()) + "%");
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_attendance_teacher;
    }
}
