/*
 * Binds one course per row of an attendance summary. Each row shows the subject name, total and
 * finished class counts, absence, late and early-leave counts, and a ScoreView fed with attendance
 * and score. The views are looked up on the row's itemView on every bind. Only the first row
 * differs in layout, and course type 2 adds an extra marker view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.ScoreView;
import com.gartenix.business.model.Curriculum;

import java.util.List;

public class CurriculumAdapter extends BaseRecyclerAdapter<Curriculum> {
    /**
     * Holds the context passed to the constructor; bindView does not read it.
     */
    private Context context7;

    public CurriculumAdapter(Context context, List<Curriculum> datas) {
        super(context, datas);
        this.context7 = context;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Curriculum data, int position) {
        ScoreView mScoreView = (ScoreView) holder.itemView.findViewById(R.id.scoreview_item_history);
        TextView mTvSubjectName = (TextView) holder.itemView.findViewById(R.id.tv_subject_name);
        TextView mTvTotalClass = (TextView) holder.itemView.findViewById(R.id.tv_total_class);
        TextView mTvFinishedClass = (TextView) holder.itemView.findViewById(R.id.tv_finished_class);
        TextView mTvStatAbsenteeism = (TextView) holder.itemView.findViewById(R.id.tv_stat_absenteeism);
        TextView mTvStatLate = (TextView) holder.itemView.findViewById(R.id.tv_stat_late);
        TextView mTvStatLeaveEarly = (TextView) holder.itemView.findViewById(R.id.tv_stat_leave_early);
        View mIvLesser = holder.itemView.findViewById(R.id.iv_lesser);
        View driverTop = holder.itemView.findViewById(R.id.driver_top);
        View lineTop = holder.itemView.findViewById(R.id.line_top);
        // The first row hides its top divider and line so the list does not start with a
        // separator. Every other row shows them, which resets a row recycled from position 0.
        if (position == 0) {
            driverTop.setVisibility(View.GONE);
            lineTop.setVisibility(View.GONE);
        } else {
            driverTop.setVisibility(View.VISIBLE);
            lineTop.setVisibility(View.VISIBLE);
        }
        mScoreView.setData(data.getAttendance(), data.getScore());
        mTvSubjectName.setText(data.getSubjectName());
        // Each count is wrapped in a label with the unit "节"; for example, a total of 32 shows as
        // "总课时:32节".
        mTvTotalClass.setText("总课时:" + data.getTotalClass() + "节");
        mTvFinishedClass.setText("已完成:" + data.getFinishedClass() + "节");
        mTvStatAbsenteeism.setText("旷课:" + data.getStatAbsenteeism() + "节");
        mTvStatLate.setText("迟到:" + data.getStatLate() + "节");
        mTvStatLeaveEarly.setText("早退:" + data.getStatLeaveEarly() + "节");
        // Type 2 shows the iv_lesser view; any other type hides it.
        if (data.getType() == 2)
            mIvLesser.setVisibility(View.VISIBLE);
        else
            mIvLesser.setVisibility(View.GONE);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_my_attendance;
    }
}
