package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Leave;

/**
 * Leave list of the approval page: LeaveAdapter's rows, and for a teacher, who reviews other
 * people's leaves, each row also names the applicant.
 */
public class LeaveReminderAdapter extends LeaveAdapter {

    private final boolean isTeacher;

    public LeaveReminderAdapter(Context context, boolean isTeacher) {
        super(context);
        this.isTeacher = isTeacher;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Leave data, int position) {
        super.bindView(holder, data, position);
        if (isTeacher && data.getUser() != null) {
            TextView tvType = holder.getView(R.id.tv_item_leave_type);
            tvType.setText(data.getUser().getName() + " " + tvType.getText());
        }
    }
}
