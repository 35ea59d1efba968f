/*
 * Renders the home screen's message cards, one per Message: a type icon and label, a relative
 * time, an unread badge, a sender line and a title. convert chooses labels and placeholder titles
 * from the message type. formatTime compares the timestamp with the current clock to produce just
 * now, minutes ago, hours ago, yesterday or a date. The warning type reads the global current user
 * to pick its empty-title text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.User;

import java.util.Calendar;
import java.util.List;

public class HomeAdapter extends BaseRecyclerAdapter<Message> {

	public HomeAdapter(Context context, List<Message> datas) {
		super(context, datas);

	}

	public HomeAdapter(Context context) {
		super(context);
	}


	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_home;
	}

	@Override
	public void convert(RecyclerViewHolder holder, Message message, int position) {
		ImageView iv_item_home_type = holder.getView(R.id.iv_item_home_type);
		TextView tv_item_home_type = holder.getView(R.id.tv_item_home_type);
		TextView tv_item_home_time = holder.getView(R.id.tv_item_home_time);
		TextView tv_item_home_title = holder.getView(R.id.tv_item_home_title);
		TextView tv_item_home_from = holder.getView(R.id.tv_item_home_from);
		TextView tv_item_home_badge = holder.getView(R.id.tv_item_home_badge);
		TextView tv_item_home_more = holder.getView(R.id.tv_item_home_more);
		String title = message.getTitle();
		String timestamp = message.getTimestamp();
		// An empty or null timestamp is passed through as is; only non-empty values go through
		// formatTime.
		tv_item_home_time.setText(TextUtils.isEmpty(timestamp) ? timestamp : formatTime(timestamp));
		//number
		if(message.getNumber() > 0){
			tv_item_home_badge.setText(String.valueOf(message.getNumber()));
			tv_item_home_badge.setVisibility(View.VISIBLE);
		} else {
			tv_item_home_badge.setVisibility(View.GONE);
		}
		if(message.getType()==5){
			tv_item_home_more.setText("查看考勤处分规定");
		} else {
			tv_item_home_more.setText("查看更多");
		}
		// Types 1 and 3 are shown as messages, 2 and 6 as notices, 4 as news and 5 as warnings.
		// Type 7 and unlisted types leave the icon, label and sender line unchanged and show the
		// title as it came.
		switch (message.getType()) {
			case 1:
			case 3:
				if (TextUtils.isEmpty(title)) {
					title = "暂无消息";
					tv_item_home_from.setText("");
				} else {
					User user = message.getUser();
					// The sender falls back to the system when the message has no user or the user
					// name is empty.
					if (user != null && !TextUtils.isEmpty(user.getName())) {
						tv_item_home_from.setText("来自：" + user.getName());
					} else {
						tv_item_home_from.setText("来自：系统");
					}
				}
				tv_item_home_type.setText("消息");
				iv_item_home_type.setImageResource(R.drawable.home_icon_message);
				break;
			case 2:
			case 6:
				if (TextUtils.isEmpty(title)) {
					title = "暂无通知";

					tv_item_home_from.setText("");
				} else {
					User user = message.getUser();
					if (user != null && !TextUtils.isEmpty(user.getName())) {
						// Notices add the sender's job in parentheses, e.g. name Li and job
						// Teacher give 来自：Li (Teacher).
						tv_item_home_from.setText("来自：" + user.getName() + " (" + user.getJob() + ")");
					} else {
						tv_item_home_from.setText("来自：系统");
					}
				}
				tv_item_home_type.setText("通知");
				iv_item_home_type.setImageResource(R.drawable.home_icon_inform);
				break;
			case 4://新闻
				if (TextUtils.isEmpty(title)) {
					title = "暂无新闻";
					tv_item_home_from.setText("");
				} else {
					User user = message.getUser();
					if (user != null && !TextUtils.isEmpty(user.getName())) {
						tv_item_home_from.setText("来自：" + user.getName());
					} else {
						tv_item_home_from.setText("来自：系统");
					}
				}
				tv_item_home_type.setText("新闻");
				iv_item_home_type.setImageResource(R.drawable.home_icon_news);
				break;
			case 5://预警
				if (TextUtils.isEmpty(title)) {
					// For warnings the sender rule is reversed: an empty title gets the system
					// sender, and a present title gets none. A current user of type 1 sees the
					// praise text and any other type sees the no-warning text;
					// AppConstants.currentUser must be non-null here.
					title = AppConstants.currentUser.getType() == 1 ? "您的考勤状态优秀，请继续保持" : "暂无预警";
					tv_item_home_from.setText("来自：系统");
				} else {
					tv_item_home_from.setText("");
				}
				tv_item_home_type.setText("预警");
				iv_item_home_type.setImageResource(R.drawable.home_icon_warnning);
				break;
			case 7:
				break;
		}

		tv_item_home_title.setText(title);
	}

	/**
	 * Compares the timestamp with now field by field. A different year gives yyyy/MM/dd, the same
	 * year but another month gives MM/dd, and within the month the day, hour and minute
	 * differences choose the phrase. Empty input is logged and returns an empty string.
	 */
	private String formatTime(String timestamp) {
		String format = "";
		if (TextUtils.isEmpty(timestamp)) {
			Logger2.error("时间格式不对" + timestamp);
		} else {
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTime(DateUtils.parse(timestamp));
			Calendar now = Calendar.getInstance();

			int yearNow = now.get(Calendar.YEAR);
			int year = aCalendar.get(Calendar.YEAR);
			if (yearNow == year) {
				//同一年
				int monthOfYear = now.get(Calendar.MONTH);
				int month = aCalendar.get(Calendar.MONTH);
				if (monthOfYear == month) {//同月
					int dayOfMonth = now.get(Calendar.DATE);
					int day = aCalendar.get(Calendar.DATE);
					// Only the day-of-month difference counts, e.g. the 5th at 23:00 seen on the
					// 6th at 01:00 gives 1, so the text is yesterday.
					int i = dayOfMonth - day;
					if (i == 0) {//同一天
						int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
						int hour = aCalendar.get(Calendar.HOUR_OF_DAY);
						// Only the hour fields are subtracted, e.g. 10:59 seen at 11:01 gives 1,
						// so the text is 1小时前.
						int hourI = hourOfDay - hour;
						if (hourI == 0) {//同小时
							int minuteI = now.get(Calendar.MINUTE) - aCalendar.get(Calendar.MINUTE);
							// A difference of under three minutes shows just now; 3 or more shows
							// the count, e.g. 5 gives 5分钟前.
							if (minuteI < 3) {
								format = "刚刚";
							} else {
								format = minuteI + "分钟前";
							}
						} else {
							format = hourI + "小时前";
						}
					} else if (i == 1) {
						format = "昨天";
					} else {
						format = DateUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss", "MM/dd");
					}
				} else {
					format = DateUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss", "MM/dd");
				}
			} else {
				format = DateUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
			}
		}
		return format;
	}
}
