/*
 * Binds one row per lesson section in an attendance summary list: convert fills the section label,
 * one line per detail type, the expected and actual student counts and two attendance percentages.
 * Text colour and row background are picked from two flags on the section. Every text view that
 * shows data is set on each bind, so a recycled row keeps nothing from the section it showed
 * before.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Section;
import com.gartenix.business.model.SectionDetail;

import java.util.List;

public class AttendanceIndexAdapter extends BaseRecyclerAdapter<Section> {

	public AttendanceIndexAdapter(Context context, List<Section> objects) {
		super(context, objects);

	}

	public AttendanceIndexAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_attendance_index;
	}

	@Override
	public void convert(RecyclerViewHolder holder, Section section, int position) {
		TextView tv_item_name = holder.getView(R.id.tv_item_name);
		TextView tv_item_attendance = holder.getView(R.id.tv_item_attendance);
		TextView tv_item_total_student = holder.getView(R.id.tv_item_total_student);
		TextView tv_item_real_student = holder.getView(R.id.tv_item_real_student);
		View iv_item_arrow_right = holder.getView(R.id.iv_item_arrow_right);
		TextView tv_truant = holder.getView(R.id.tv_truant);
		TextView tv_belate = holder.getView(R.id.tv_belate);
		TextView tv_leave_early = holder.getView(R.id.tv_leave_early);
		TextView tv_ask_for_leave = holder.getView(R.id.tv_ask_for_leave);
		TextView tv_attendance_rate = holder.getView(R.id.tv_attendance_rate);
		TextView tv_attendance_rate_tip = holder.getView(R.id.tv_attendance_rate_tip);

		RelativeLayout rl_main = holder.getView(R.id.rl_main);
		// The label reads as section N with a colon, e.g. section 3 gives 第3节:.
		tv_item_name.setText("第" + section.getSection() + "节:");

		// getDetails must be non-null. Each type from 1 to 4 fills its own line, a later duplicate
		// overwrites an earlier one, and a type missing from the list leaves its line empty.
		tv_truant.setText("");
		tv_belate.setText("");
		tv_leave_early.setText("");
		tv_ask_for_leave.setText("");
		for (SectionDetail detail : section.getDetails()) {
			// Detail types outside 1 to 4 match no case and are skipped, so their lines stay as
			// cleared above.
			switch (detail.getType()) {
				case 1://旷课
					// Each line shows the percent and then the count, e.g. percent 10 and number 3
					// give 旷课率: 10%  3人.
					tv_truant.setText("旷课率: " + detail.getPercent() + "%" + "  " + detail.getNumber() + "人");
					break;
				case 2://迟到
					tv_belate.setText("迟到率: " + detail.getPercent() + "%" + "  " + detail.getNumber() + "人");
					break;
				case 3://早退
					tv_leave_early.setText("早退率: " + detail.getPercent() + "%" + "  " + detail.getNumber() + "人");
					break;
				case 4://请假
					tv_ask_for_leave.setText("请假率: " + detail.getPercent() + "%" + "  " + detail.getNumber() + "人");
					break;
			}
		}

		// Only a flag of exactly 1 gives black rate text; any other value, including 0, uses the
		// green colour resource.
		if (section.getIsTeacherChecked() == 1) {
			tv_attendance_rate.setTextColor(Color.BLACK);
			tv_attendance_rate_tip.setTextColor(Color.BLACK);
		} else {
			tv_attendance_rate.setTextColor(context.getResources().getColor(R.color.green_main_text));
			tv_attendance_rate_tip.setTextColor(context.getResources().getColor(R.color.green_main_text));
		}

		// The background also depends only on whether this flag equals 1: white for 1, the gray
		// resource for anything else.
		if (section.getIsCheckBySystem() == 1) {
			holder.itemView.setBackgroundResource(R.color.white);
		} else {
			holder.itemView.setBackgroundResource(R.color.color_dddfe0);
		}

		tv_item_real_student.setText("实到: " + String.valueOf(section.getRealStudent()) + "人");
		// The count and 人 are joined before valueOf, so the result matches the actual-count line,
		// e.g. 40 gives 应到: 40人.
		tv_item_total_student.setText("应到: " + String.valueOf(section.getTotalStudent() + "人"));

		// Both values go through DensityUtil.formatFloat before the % sign is added; the second is
		// shown in the colour chosen from the teacher-check flag.
		tv_item_attendance.setText("到课率: " + DensityUtil.formatFloat(section.getAttendance()) + "%");
		tv_attendance_rate.setText(DensityUtil.formatFloat(section.getNormalAttend()) + "%");

	}
}
