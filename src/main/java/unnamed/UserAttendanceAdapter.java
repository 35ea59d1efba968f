/*
 * Binds each curriculum's attendance statistics to a row: subject name, total and finished lesson
 * counts, late, absent and leave-early counts, and a ScoreView fed with attendance and score. An
 * elective tag shows or hides depending on the curriculum. The row background depends on whether
 * the base adapter has an item click listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.ScoreView;
import com.gartenix.business.model.Curriculum;

import java.util.List;

public class UserAttendanceAdapter extends BaseRecyclerAdapter<Curriculum> {


	public UserAttendanceAdapter(Context context) {
		super(context);
	}

	public UserAttendanceAdapter(Context context, List<Curriculum> objects) {
		super(context, objects);
	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_user_attendance;
	}

	@Override
	public void convert(RecyclerViewHolder holder, Curriculum attendance, int position) {
		TextView tv_item_total_course = holder.getView(R.id.tv_item_total_course);
		TextView tv_item_title = holder.getView(R.id.tv_item_title);
		TextView tv_item_finished_course = holder.getView(R.id.tv_item_finished_course);
		TextView tv_item_late = holder.getView(R.id.tv_item_late);
		TextView tv_item_absenteeism = holder.getView(R.id.tv_item_absenteeism);
		TextView tv_item_leave_early = holder.getView(R.id.tv_item_leave_early);
		TextView tv_item_elective = holder.getView(R.id.tv_item_elective);
		ScoreView scoreview_item = holder.getView(R.id.scoreview_item);
		// The ScoreView receives the row position in addition to the values set further down.
		scoreview_item.setIndex(position);
		View line_top = holder.getView(R.id.line_top);
		if (position == 0) {
			line_top.setVisibility(View.GONE);
		} else {
			line_top.setVisibility(View.VISIBLE);
		}
		tv_item_title.setText(attendance.getSubjectName());
		// The empty-string prefixes make each count a String, so setText shows the numbers as
		// text.
		tv_item_total_course.setText("" + attendance.getTotalClass());//总课程
		tv_item_finished_course.setText("" + attendance.getFinishedClass());//已上课程
		tv_item_late.setText("" + attendance.getStatLate());//迟到
		tv_item_absenteeism.setText("" + attendance.getStatAbsenteeism());//旷课
		tv_item_leave_early.setText("" + attendance.getStatLeaveEarly());//早退
		scoreview_item.setAttendanceScore(attendance.getAttendance(), attendance.getScore());
		// Either type 2 or an isRequired value of 2 shows the elective tag; any other pair hides
		// it.
		if(attendance.getType() == 2 || attendance.getIsRequired() ==2){
			tv_item_elective.setVisibility(View.VISIBLE);
		} else {
			tv_item_elective.setVisibility(View.GONE);
		}
		// With a click listener set on the adapter the row uses the item_select drawable
		// background; without one it is plain white.
		if(itemClickListener != null){
			holder.itemView.setBackgroundResource(R.drawable.item_select);
		} else {
			holder.itemView.setBackgroundResource(R.color.white);
		}
	}
}
