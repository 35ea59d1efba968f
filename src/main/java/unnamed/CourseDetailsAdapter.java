/*
 * Fills a course card for each curriculum entry: course kind, remaining lessons, name, credits, a
 * lesson range with times, classroom and teacher. The lesson range and the times are built into
 * one string from the first and last class index and the start and end time strings.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Curriculum;

import java.util.List;

public class CourseDetailsAdapter extends BaseRecyclerAdapter<Curriculum> {
	private Context mContext;
	private java.util.List list;

	public CourseDetailsAdapter(Context context, List<Curriculum> data) {
		super(context, data);
		this.mContext = context;
		this.list = data;
	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_course_details;
	}

	@Override
	public void convert(RecyclerViewHolder holder, Curriculum curriculum, int position) {
		TextView tv_course_type = holder.getView(R.id.tv_course_type);
		TextView tv_course_name = holder.getView(R.id.tv_course_name);
		TextView tv_course_name_score = holder.getView(R.id.tv_course_name_score);
		TextView tv_course_time = holder.getView(R.id.tv_course_time);
		TextView tv_course_address = holder.getView(R.id.tv_course_address);
		TextView tv_course_teacher = holder.getView(R.id.tv_course_teacher);
		TextView tv_course_surplus = holder.getView(R.id.tv_course_surplus);

		// Only type 1 shows the required label; every other type, including 0, shows the elective
		// label.
		tv_course_type.setText(curriculum.getType() == 1 ? "必修课程" : "选修课程");
		tv_course_surplus.setText(curriculum.getSurplusClass() + "节");
		tv_course_name.setText(curriculum.getSubjectName());

		// Negative scores show as zero credits, e.g. -1 gives 0学分.
		int score = curriculum.getScore() < 0 ? 0: curriculum.getScore();
		if (curriculum.getType() == 2) {
			tv_course_name_score.setText(score + "学分");
		} else {
			tv_course_name_score.setText(score + "学分");
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("第");
		// A null index list leaves just 第 before 节. One index gives 第N, and two or more give
		// first-last, e.g. indexes 3, 4, 5 give 第3-5节.
		if (curriculum.getClassIndexs() != null) {
			if (curriculum.getClassIndexs().size() > 0) {
				ClassIndex classIndex = curriculum.getClassIndexs().get(0);
				buffer.append(classIndex.getIndex());
			}
			if (curriculum.getClassIndexs().size() > 1) {
				ClassIndex classIndex2 = curriculum.getClassIndexs().get(curriculum.getClassIndexs().size() - 1);
				buffer.append("-");
				buffer.append(classIndex2.getIndex());
			}
		}
		String startTime = curriculum.getStartTime();
		String endTime = curriculum.getEndTime();
		// A 19-character value in the yyyy-MM-dd HH:mm:ss shape is cut to its HH:mm part
		// (characters 11 to 15). Other lengths are shown unchanged, and a null start or end time
		// throws here.
		startTime = startTime.length() == 19 ? startTime.substring(11, 16) : startTime;
		endTime = endTime.length() == 19 ? endTime.substring(11, 16) : endTime;
		buffer.append("节 ").append(startTime).append("-").append(endTime);
		tv_course_time.setText(buffer.toString());
		tv_course_address.setText(curriculum.getClassroom());
		tv_course_teacher.setText(curriculum.getTeacher());
	}


}
