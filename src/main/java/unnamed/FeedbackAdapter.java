/*
 * Shows feedback reports as rows grouped under day headers. convert loads the report image with
 * Glide and sets the name, time of day, problem type and attendance type. It shows the date header
 * only on the first row, or when the row's day differs from the item just before it in the
 * adapter's data. Reports from one day therefore share a single header only when they sit next to
 * each other in the list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.bumptech.glide.Glide;

public class FeedbackAdapter extends BaseRecyclerAdapter<Report> {

	public FeedbackAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_feedback_list;
	}

	@Override
	public void convert(RecyclerViewHolder holder, Report report, int position) {
		// Views are found with findViewById on each bind, not through the holder's getView.
		LinearLayout ll_time = (LinearLayout) holder.itemView.findViewById(R.id.ll_time);
		TextView timestamp = (TextView) holder.itemView.findViewById(R.id.tv_item_message_timestamp);
		ImageView iv_img = (ImageView)holder.itemView.findViewById(R.id.iv_img);
		TextView tv_item_elective_course_title = (TextView) holder.itemView.findViewById(R.id.tv_item_elective_course_title);
		TextView tv_item_elective_course_week = (TextView) holder.itemView.findViewById(R.id.tv_item_elective_course_week);
		TextView tv_item_elective_course_loop = (TextView) holder.itemView.findViewById(R.id.tv_item_elective_course_loop);
		TextView tv_time = (TextView) holder.itemView.findViewById(R.id.tv_time);
		TextView tv_error_type = (TextView) holder.itemView.findViewById(R.id.tv_error_type);

		if (report != null) {
			// The image URL is the upload base path joined with the report's image path; the
			// placeholder shows until the image loads.
			Glide.with(context)
					.load(ApiConfig.uploadUrl + report.getImagePath())
					.placeholder(R.drawable.my_img_user)
					.into(iv_img);
			tv_item_elective_course_title.setText(report.getName());
			   String time = report.getTimestamp();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
				// The formatted day string decides whether the header shows, e.g. two reports on
				// the same day give equal strings, so the second row hides its header.
				Date date = DensityUtil.parseDate(time);
				String str1 = simpleDateFormat1.format(date);
				if (position == 0) {
					//当前日期
					ll_time.setVisibility(View.VISIBLE);
					timestamp.setText(str1);
				} else {
					// Compares against the item above it, read from the base adapter's data list;
					// this relies on position indexing that same list.
					Report preReport = this.data.get(position - 1);
					if (!str1.equals(simpleDateFormat1.format(DensityUtil.parseDate(preReport.getTimestamp())))) {
						ll_time.setVisibility(View.VISIBLE);
						timestamp.setText(str1);
					} else {
						ll_time.setVisibility(View.GONE);
					}
				}
				tv_time.setText(simpleDateFormat2.format(date));
				// Error types outside 1 to 4, and attendance types outside 1 to 4 below, leave the
				// view's text unchanged.
				switch(report.getErrorType()){
					case 1:
						tv_error_type.setText("蓝牙异常");
						break;
					case 2:
						tv_error_type.setText("考勤有误");
						break;
					case 3:
						tv_error_type.setText("举手失败");
						break;
					case 4:
						tv_error_type.setText("其他");
						break;
				}
				switch (report.getType()){
					case 1:
						tv_item_elective_course_loop.setText("旷课");
						break;
					case 2:
						tv_item_elective_course_loop.setText("迟到");
						break;
					case 3:
						tv_item_elective_course_loop.setText("早退");
						break;
					case 4:
						tv_item_elective_course_loop.setText("请假");
						break;
				}
				// The lesson is shown as 第N节, e.g. index 2 gives 第2节.
				tv_item_elective_course_week.setText("第" + report.getClassIndex() + "节");
		}
	}
}
