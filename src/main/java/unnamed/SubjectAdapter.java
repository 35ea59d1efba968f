/*
 * Fills rows of subjects with their attendance officer. The first row acts as a header: it shows
 * fixed text in place of a subject name and hides the office label. Later rows show the subject
 * name. Each row's divider is indented, except on the last row, which is found through
 * getItemCount.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Subject;

import java.util.List;

public class SubjectAdapter extends BaseRecyclerAdapter<Subject> {

    public SubjectAdapter(Context context, List<Subject> lists) {
        super(context, lists);
    }

    public SubjectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_appoint_type2;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Subject item, int position) {
        TextView appoint = holder.getView(R.id.tv_item_appoint_attendance_office);//考勤干事type2
        TextView appoint_attendance = holder.getView(R.id.tv_item_appoint_user_name);
        TextView subjectNameTextView = holder.getView(R.id.tv_item_appoint_subject_name);
        View lineView = holder.getView(R.id.view_item_line);
        // item must be non-null. A missing officer or an empty name clears the field, so a reused
        // row shows no stale name.
        if (item.getAttendanceOfficer() != null && !TextUtils.isEmpty(item.getAttendanceOfficer().getName())) {
            appoint_attendance.setText(item.getAttendanceOfficer().getName());
        } else {
            appoint_attendance.setText("");
        }

        // Position 0 is always the header, whatever subject sits there; that item's officer name
        // is still written above.
        if (position == 0) {
            subjectNameTextView.setText("考勤干部");
            appoint.setVisibility(View.GONE);
        } else {
            subjectNameTextView.setText(item.getName());
            appoint.setVisibility(View.VISIBLE);
        }

        // The divider's parent must be a RelativeLayout or this cast fails. Margins are set in
        // both branches because rows are reused and would otherwise keep an earlier indent or zero
        // margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        if (position != getItemCount() - 1) {
            layoutParams.setMargins(DensityUtil.dip2px(context, 10.0F), 0, 0, 0);//setMargins左面的参数要在Java中进行dp和px的转换
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        lineView.setLayoutParams(layoutParams);
    }
}
