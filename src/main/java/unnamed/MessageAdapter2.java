/*
 * Shows messages as RecyclerView rows with title, sender name, trimmed content and a shortened
 * timestamp, through BaseRecyclerAdapter's convert callback and one row layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.User;

import java.text.SimpleDateFormat;

public class MessageAdapter2 extends BaseRecyclerAdapter<Message> {
    private LayoutInflater layoutInflater;
    private Context context4;

    public MessageAdapter2(Context context) {
        super(context);
    }

    @Override
    public void convert(RecyclerViewHolder holder, Message t, int position) {
        TextView tvMessageTitle = holder.getView(R.id.tv_message_title1);
        TextView tvMessageUserName = holder.getView(R.id.tv_message_user_name);
        TextView tvMessageContent = holder.getView(R.id.tv_message_content);
        TextView tvItemMessageTimestamp = holder.getView(R.id.tv_item_message_timestamp);
        // A null message leaves the row's views showing whatever the recycled row held.
        if (t != null) {
            tvMessageTitle.setText(t.getTitle());
            User user = t.getUser();
            // With no user, the name view is cleared.
            tvMessageUserName.setText(user != null ? user.getName() : "");
            tvMessageContent.setText(t.getContent().trim());
            // The full date-time string is parsed and reformatted as month, day, hour and minute,
            // dropping the year and seconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日 HH:mm");
            try {
                // If the timestamp does not parse, the error is logged and the view is cleared.
                tvItemMessageTimestamp.setText(format2.format(format.parse(t.getTimestamp())));
            } catch (Exception e) {
                tvItemMessageTimestamp.setText("");
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_message_class_notity;
    }
}
