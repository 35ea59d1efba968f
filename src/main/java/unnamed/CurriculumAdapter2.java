/*
 * Binds one curriculum row: the subject name, the student count with the "人" suffix, the
 * attendance as a ScoreView percentage, and the attendance officer's name with its tag. Negative
 * counts and attendance are shown as 0, and the officer views are hidden unless an officer with a
 * non-empty name is present.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.ScoreView;
import com.gartenix.business.model.Curriculum;

import java.util.List;

public class CurriculumAdapter2 extends BaseRecyclerAdapter<Curriculum> {
    public CurriculumAdapter2(Context context, List<Curriculum> curriculums) {
        super(context, curriculums);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_optional_course;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Curriculum curriculum, int position) {
        ScoreView  mScoreViews_item = (ScoreView) holder.itemView.findViewById(R.id.scoreview_item_history);
        TextView tv_course_name = holder.getView(R.id.tv_course_name);
        TextView totalStudent = holder.getView(R.id.totalStudent);
        TextView tv_attendance_officer = holder.getView(R.id.tv_attendance_officer);
        TextView tv_tag = holder.getView(R.id.tv_tag);
        // A null curriculum sets nothing, so the recycled row keeps whatever it showed before.
        if (curriculum==null){

        }else {
            tv_course_name.setText(curriculum.getSubjectName());
            int total =  curriculum.getTotalStudent();
            float score = curriculum.getAttendance();
            // Example: an attendance of -1 shows as 0 percent, and a total of -3 shows as "0人".
            if (score < 0) {
                score = 0;
            }
            if (total < 0) {
                total = 0;
            }
            totalStudent.setText(total + "人");
            mScoreViews_item.setPercentage(score);
            // The tag and the name are shown or hidden together, so a recycled row never keeps an
            // old officer's name.
            if (null != curriculum.getAttendanceOfficer() && !TextUtils.isEmpty(curriculum.getAttendanceOfficer().getName())) {
                tv_tag.setVisibility(View.VISIBLE);
                tv_attendance_officer.setVisibility(View.VISIBLE);
                tv_attendance_officer.setText(curriculum.getAttendanceOfficer().getName());
            } else {
                tv_tag.setVisibility(View.GONE);
                tv_attendance_officer.setVisibility(View.GONE);
            }
        }
    }
}
