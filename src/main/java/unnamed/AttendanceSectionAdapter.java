/*
 * Binds attendance rows built from Section objects: it writes a section label, up to four per-type
 * detail lines, the expected and actual head counts and two formatted rates. The row is recolored
 * according to the section's two check flags.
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

/**
 * Shows one Section per row: its number, the four detail lines and two attendance rates. Every
 * view is set on each bind, and detail lines whose type is absent are left empty.
 */
public class AttendanceSectionAdapter extends BaseRecyclerAdapter<Section> {
    public AttendanceSectionAdapter(Context context) {
        super(context);
    }

    public AttendanceSectionAdapter(Context context, List<Section> data) {
        super(context, data);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, Section item, int position) {
        TextView tvName = holder.getView(R.id.tv_item_name);
        TextView tvAttendance = holder.getView(R.id.tv_item_attendance);
        TextView tvTotalStudent = holder.getView(R.id.tv_item_total_student);
        TextView tvRealStudent = holder.getView(R.id.tv_item_real_student);
        View ivArrowRight = holder.getView(R.id.iv_item_arrow_right);
        TextView tvTruant = holder.getView(R.id.tv_truant);
        TextView tvBelate = holder.getView(R.id.tv_belate);
        TextView tvLeaveEarly = holder.getView(R.id.tv_leave_early);
        TextView tvAskForLeave = holder.getView(R.id.tv_ask_for_leave);
        TextView tvAttendanceRate = holder.getView(R.id.tv_attendance_rate);
        TextView tvAttendanceRateTip = holder.getView(R.id.tv_attendance_rate_tip);
        RelativeLayout rlMain = holder.getView(R.id.rl_main);
        // Label is the section number between fixed prefix and suffix text, for example section 3
        // gives "第3节:".
        tvName.setText("第" + item.getSection() + "节:");
        List<SectionDetail> details = item.getDetails();
        // Clearing all four lines first keeps a recycled row from showing the previous section's
        // details.
        tvTruant.setText("");
        tvBelate.setText("");
        tvLeaveEarly.setText("");
        tvAskForLeave.setText("");
        // Detail types 1 to 4 each fill their own line and other types are ignored; if a type
        // repeats, the last detail wins.
        for (SectionDetail detail : details) {
            switch (detail.getType()) {
                case 1:
                    tvTruant.setText("旷课率: " + detail.getPercent() + "%  " + detail.getNumber() + "人");
                    break;
                case 2:
                    tvBelate.setText("迟到率: " + detail.getPercent() + "%  " + detail.getNumber() + "人");
                    break;
                case 3:
                    tvLeaveEarly.setText("早退率: " + detail.getPercent() + "%  " + detail.getNumber() + "人");
                    break;
                case 4:
                    tvAskForLeave.setText("请假率: " + detail.getPercent() + "%  " + detail.getNumber() + "人");
                    break;
            }
        }
        // Teacher-checked sections (flag 1) show both rate texts in black; any other value uses
        // the green text color.
        if(item.getIsTeacherChecked() == 1){
            tvAttendanceRate.setTextColor(Color.BLACK);
            tvAttendanceRateTip.setTextColor(Color.BLACK);
        } else {
            tvAttendanceRate.setTextColor(context.getResources().getColor(R.color.green_main_text));
            tvAttendanceRateTip.setTextColor(context.getResources().getColor(R.color.green_main_text));
        }

        // Only a system-check flag of 1 gives a white background; any other value gives the grey
        // color resource.
        if(item.getIsCheckBySystem() == 1){
            holder.itemView.setBackgroundResource(R.color.white);
        } else {
            holder.itemView.setBackgroundResource(R.color.color_dddfe0);
        }

        tvRealStudent.setText("实到: " + String.valueOf(item.getRealStudent()) + "人");
        tvTotalStudent.setText("应到: " + String.valueOf(item.getTotalStudent() + "人"));
        // The overall attendance rate goes in the row text, while the normal-attendance rate fills
        // the separately colored rate view.
        tvAttendance.setText("到课率: " + DensityUtil.formatRate(item.getAttendance()) + "%");
        tvAttendanceRate.setText(DensityUtil.formatRate(item.getNormalAttend()) + "%");
    }

    @Override
    public int getItemLayout(int type) {
        return R.layout.item_attendance_index;
    }


}
