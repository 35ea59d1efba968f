/*
 * Binds the students of an optional course into rows with avatar, name, class name, score and an
 * attendance-officer tag. The officer name is fixed at construction and compared against each
 * student's name. The class name comes from setClassName and is read on every bind, so it applies
 * to rows bound after it is set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.User;
import com.bumptech.glide.Glide;

public class OptionalCourseAdapter extends BaseRecyclerAdapter<User> {

    private String officerName;
    private String className;

    public OptionalCourseAdapter(Context context, String officerName) {
        super(context);
        this.officerName = officerName;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, User data, int position) {
        ImageView ivAvatar = holder.getView(R.id.iv_user_data_avatar);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvClassRoom = holder.getView(R.id.tv_class_room);
        TextView tvCode = holder.getView(R.id.tv_code);
        TextView tvAttendanceOfficer = holder.getView(R.id.tv_attendance_officer);

        if (null != data) {
            String url = data.getImagePath();
            // A non-empty image path is appended to ApiConfig.uploadUrl and loaded by Glide, with
            // the default avatar as placeholder. An empty or null path loads the default avatar
            // directly.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(context).load(ApiConfig.uploadUrl + url)
                        .placeholder(R.drawable.my_img_user)
                        .into(ivAvatar);
            } else {
                Glide.with(context).load(R.drawable.my_img_user).into(ivAvatar);
            }
            tvName.setText(data.getName());
            tvClassRoom.setText(className);
            // A negative score is clamped to 0, so -5 is displayed as the converted 0 followed by
            // "分".
            float score = data.getScore()<0?0:data.getScore();
            tvCode.setText(DensityUtil.convert(score) + "分");
            // The officer tag shows only on an exact name match, case included.
            if (data.getName().equals(officerName)){
                tvAttendanceOfficer.setVisibility(View.VISIBLE);
            }else {
                tvAttendanceOfficer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_optional_course_details;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
