/*
 * Binds messages into notification rows: the title, the sender's name when a user is attached, the
 * content, and a reformatted timestamp. Each bind parses the stored timestamp as year-month-day
 * hours:minutes:seconds. It then prints it as month and day with 月 and 日 suffixes followed by
 * hours:minutes, dropping the year and seconds.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.User;

import java.text.SimpleDateFormat;

public class MessageAdapter extends BaseRecyclerAdapter<Message> {
    private LayoutInflater inflater;
    private Context context2;

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(RecyclerViewHolder holder, Message item, int position) {
        // Views are looked up by id in the layout from getItemLayout, which must contain all four.
        TextView tv_message_title = holder.getView(R.id.tv_message_title1);
        TextView tv_message_user_name = holder.getView(R.id.tv_message_user_name);
        TextView tv_item_message_content = holder.getView(R.id.tv_message_content);
        TextView tv_item_message_timestamp = holder.getView(R.id.tv_item_message_timestamp);
        if (item != null) {
            tv_message_title.setText(item.getTitle());
            User user = item.getUser();
            // The name is written when the message has a user, and cleared otherwise.
            if (user != null) {
                tv_message_user_name.setText(user.getName());
            } else {
                tv_message_user_name.setText("");
            }
            tv_item_message_content.setText(item.getContent());
            // Both formats are created on each bind with the default locale and time zone. Parsing
            // and printing therefore use the same zone, and the clock time is unchanged.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm");
            // A null or unparsable timestamp is caught here, and the timestamp view is
            // cleared.
            try {
                tv_item_message_timestamp.setText(format1.format(simpleDateFormat.parse(item.getTimestamp())));
            } catch (Exception e) {
                tv_item_message_timestamp.setText("");
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_message_class_notity;
    }
}
