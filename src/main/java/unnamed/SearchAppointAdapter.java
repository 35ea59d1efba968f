/*
 * Binds each User into the item_optional_course_details layout, hiding its tv_code field. The
 * avatar is loaded with Glide from uploadUrl plus the user's relative image path, or the default
 * image when the path is empty. The badge decision compares names, not ids.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartenix.biqin.R;
import com.gartenix.business.model.User;

/** A class member to appoint: avatar, name, student number, and the 考勤干部 badge on the monitor. */
public class SearchAppointAdapter extends BaseRecyclerAdapter<User> {

    /**
     * This holds a name, not an id, so two classmates sharing the monitor's name would both show
     * the badge.
     */
    private String monitor;

    public SearchAppointAdapter(Context context, String monitor) {
        super(context);
        this.monitor = monitor;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, User data, int position) {
        ImageView ivAvatar = holder.getView(R.id.iv_user_data_avatar);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvNumber = holder.getView(R.id.tv_class_room);
        TextView tvAttendanceOfficer = holder.getView(R.id.tv_attendance_officer);
        ((View) holder.getView(R.id.tv_code)).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getImagePath())) {
            // The image path is relative and gets appended to uploadUrl.
            Glide.with(context).load(ApiConfig.uploadUrl + data.getImagePath())
                    .placeholder(R.drawable.my_img_user)
                    .into(ivAvatar);
        } else {
            Glide.with(context).load(R.drawable.my_img_user).into(ivAvatar);
        }
        tvName.setText(data.getName());
        tvNumber.setText(data.getStudentId());
        // A null monitor matches only a user whose name is also null.
        tvAttendanceOfficer.setVisibility(TextUtils.equals(data.getName(), monitor) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_optional_course_details;
    }
}
