/*
 * Binds one class per row of a real-time attendance list. Each row shows the class name, the total
 * student count, the stat class count, the attendance officer, and an attendance percentage drawn
 * by ScoreView. Only the first row hides its top line.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.ScoreView;
import com.gartenix.business.model.Class;

import java.util.List;

public class RealtimeDataAdapter extends BaseRecyclerAdapter<Class> {

    public RealtimeDataAdapter(Context context) {
        super(context);
    }


    public RealtimeDataAdapter(Context context, List<Class> datas) {
        super(context, datas);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Class data, int position) {
        TextView tvTitle = holder.getView(R.id.tv_item_history_title),
                tvTotalClass = holder.getView(R.id.tv_item_history_total_class),
                tvStatClass = holder.getView(R.id.tv_item_history_stat_class),
                tvAttendanceOffice = holder.getView(R.id.tv_item_history_attendance_office);

        ScoreView scoreView = holder.getView(R.id.scoreview_item_history);
        View lineTop = holder.getView(R.id.line_top);

        // The top line is hidden only at position 0 and shown everywhere else, which resets a row
        // recycled from the top.
        if (position == 0) {
            lineTop.setVisibility(View.GONE);
        } else {
            lineTop.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(data.getName());
        // Prefixing "" turns the int counts into strings; TextView.setText with a bare int would
        // treat it as a string resource id.
        tvTotalClass.setText("" + data.getTotalStudent());
        tvStatClass.setText("" + data.getStatClass());

        // A null officer clears the text from the row's previous bind.
        if (data.getAttendanceOfficer() != null) {
            tvAttendanceOffice.setText(data.getAttendanceOfficer());
        } else {
            tvAttendanceOffice.setText("");
        }
        scoreView.setPercentage(data.getAttendance());
    }


    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_realtime_data;
    }
}
