/*
 * Binds each course-entry record to a row that shows year, name, semester, an entry status on a
 * coloured badge and a reformatted timestamp. The constructor resolves the red and gray colours
 * once, so convert only applies them.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Record;

public class EnteringCourseRecordAdapter extends BaseRecyclerAdapter<Record> {

	private LayoutInflater inflater;
	private Context mContext;
	private int redColor;
	private int grayColor;

	public EnteringCourseRecordAdapter(Context context) {
		super(context);
		redColor = context.getResources().getColor(R.color.red_refuse);
		grayColor = context.getResources().getColor(R.color.gray_pass);
	}


	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_message_entering_course;
	}

	@Override
	public void convert(RecyclerViewHolder holder, Record record, int position) {

		TextView tv_item_record_class = holder.getView(R.id.tv_item_record_class);
		TextView tv_item_record_xueqi = holder.getView(R.id.tv_item_record_xueqi);
		TextView tv_item_record_status = holder.getView(R.id.tv_item_record_status);

		TextView tv_message_title1 = holder.getView(R.id.tv_message_title1);
		TextView tv_item_message_timestamp = holder.getView(R.id.tv_item_message_timestamp);
		// The empty-string prefix makes the argument a String, so setText shows the year as text.
		tv_message_title1.setText("" + record.getYear());
		tv_item_record_class.setText(record.getName());
		// Only semester 1 gets the first-term label; any other value shows the second-term label.
		tv_item_record_xueqi.setText(record.getSemester() == 1 ? "上学期" : "下学期");
		// Status 1 gets a gray badge. Status 3 and every other value get a red badge, and values
		// other than 1 and 3 show the waiting-for-entry label.
		if (record.getStatus() == 1) {
			tv_item_record_status.setText("已录入");
			tv_item_record_status.setBackgroundColor(grayColor);
		} else if (record.getStatus() == 3) {
			tv_item_record_status.setText("待审批");
			tv_item_record_status.setBackgroundColor(redColor);
		} else {
			tv_item_record_status.setText("待录入");
			tv_item_record_status.setBackgroundColor(redColor);
		}
		// The timestamp is read with the full date-time pattern and shown as month, day, hour and
		// minute.
		tv_item_message_timestamp.setText(DateUtils.format(record.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
	}
}
