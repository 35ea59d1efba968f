/*
 * Binds attendance warning messages into rows showing the title, the sender's department, the
 * content and a timestamp. The timestamp is parsed as year-month-day hours:minutes:seconds and
 * shown as month and day with 月 and 日 suffixes plus hours and minutes.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.User;

import java.text.SimpleDateFormat;
import java.util.List;

public class WarningMessageAdapter extends BaseRecyclerAdapter<Message> {
    private Context context3;
    public WarningMessageAdapter(Context context, List<Message> lists) {
        super(context, lists);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_message_attendance_warning;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Message item, int position) {
        // All four views are looked up by id in the warning layout, which must contain each of
        // them.
        TextView tv_message_title = holder.getView(R.id.tv_message_title1);
        TextView tvDepartment = holder.getView(R.id.tv_message_department);
        TextView content = holder.getView(R.id.tv_message_content);
        TextView timestamp_alert = holder.getView(R.id.tv_item_message_timestamp);
        if(item != null){
            tv_message_title.setText(item.getTitle());
            User user = item.getUser();
            // The department is written when the message has a user and cleared otherwise.
            if(user != null){
                tvDepartment.setText(user.getDepartment());
            }else{
                tvDepartment.setText("");
            }
            content.setText(item.getContent());
            // A new pair of formats on each bind uses the default locale and zone for both, so the
            // hour shown matches the stored one.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm");
            // A null or unparsable timestamp is caught, and the timestamp view is cleared.
            try{
                timestamp_alert.setText(format1.format(simpleDateFormat .parse(item.getTimestamp())));
            }catch (Exception e){
                timestamp_alert.setText("");
                e.printStackTrace();
            }
        }
    }
}
