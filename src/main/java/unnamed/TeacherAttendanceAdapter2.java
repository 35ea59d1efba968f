/*
 * Binds each Teacher into item_attendance_teacher: name, department and attendance text. The
 * attendance figure is passed through DensityUtil.convert with a percent sign appended.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Teacher;

import java.util.List;

/** A teacher's or instructor's row: name, faculty and the attendance of his lessons or classes. */
public class TeacherAttendanceAdapter2 extends BaseRecyclerAdapter<Teacher> {

    public TeacherAttendanceAdapter2(Context context, List<Teacher> datas) {
        super(context, datas);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Teacher data, int position) {
        TextView teacherName = holder.getView(R.id.tv_item_teacher_name);
        TextView teacherClass = holder.getView(R.id.tv_item_teacher_class);
        TextView teacherAttendance = holder.getView(R.id.tv_item_teacher_attendance);
        teacherName.setText(data.getName());
        // The department is shown in the view whose id says class.
        teacherClass.setText(data.getDepartment());
        // A "%" is always appended after convert's result.
        teacherAttendance.setText(DensityUtil.convert(data.getAttendance()) + "%");
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_attendance_teacher;
    }
}
