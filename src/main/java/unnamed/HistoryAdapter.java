/*
 * Binds each class history entry: its name, faculty and school rankings with their totals, and an
 * attendance value passed to a ScoreView. The top divider is hidden on the first row only, so no
 * line shows above the list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.ScoreView;

import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter<com.gartenix.business.model.Class> {

	public HistoryAdapter(Context context) {
		super(context);
	}

	public HistoryAdapter(Context context, List<com.gartenix.business.model.Class> objects) {
		super(context, objects);

	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_history;
	}

	@Override
	public void convert(RecyclerViewHolder holder, com.gartenix.business.model.Class bean, int position) {
		TextView item_class_name = holder.getView(R.id.tv_item_history_title);
		TextView tv_item_history_ranking_faculity = holder.getView(R.id.tv_item_history_ranking_faculity);
		TextView tv_item_history_ranking_school = holder.getView(R.id.tv_item_history_ranking_school);
		TextView tv_item_history_total_faculity = holder.getView(R.id.tv_item_history_total_faculity);
		TextView tv_item_history_total_school = holder.getView(R.id.tv_item_history_total_school);
		ScoreView scoreview_item_history = holder.getView(R.id.scoreview_item_history);
		View line_top = holder.getView(R.id.line_top);
		if (position == 0) {
			line_top.setVisibility(View.GONE);
		} else {
			line_top.setVisibility(View.VISIBLE);
		}
		item_class_name.setText(bean.getName());


		int ranking_faculity = bean.getFacultyRanking();
		int ranking_school = bean.getSchoolRanking();
		int total_faculity = bean.getStatFaculty();
		int total_school = bean.getStatSchool();

		// Each ranking and total is clamped so negatives show as 0. The faculty ranking is clamped
		// inline where it is set, e.g. -1 shows 0.
		ranking_school = ranking_school < 0 ? 0 : ranking_school;
		total_faculity = total_faculity < 0 ? 0 : total_faculity;
		total_school = total_school < 0 ? 0 : total_school;

		tv_item_history_ranking_faculity.setText(String.valueOf(ranking_faculity < 0 ? 0: ranking_faculity));
		tv_item_history_ranking_school.setText(String.valueOf(ranking_school));
		tv_item_history_total_faculity.setText(String.valueOf(total_faculity));
		tv_item_history_total_school.setText(String.valueOf(total_school));

		// The raw attendance value goes to ScoreView.setPercentage unchanged, without the clamping
		// applied to the rankings.
		scoreview_item_history.setPercentage(bean.getAttendance());
	}
}
