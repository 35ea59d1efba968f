package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartenix.biqin.R;
import com.gartenix.business.model.User;

import java.util.List;

/**
 * Class attendance ranking: each classmate's avatar, name, place in the class and attendance rate.
 * SignInRankingActivity puts the current user in the first row.
 */
public class SigninRankingAdapter extends BaseRecyclerAdapter<User> {

    public SigninRankingAdapter(Context context, List<User> data) {
        super(context, data);
    }

    @Override
    public void convert(RecyclerViewHolder holder, User user, int position) {
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvRanking = holder.getView(R.id.tv_class_room);
        TextView tvAttendance = holder.getView(R.id.tv_code);
        ImageView ivAvatar = holder.getView(R.id.iv_user_data_avatar);
        tvName.setText(user.getName());
        // A ranking of 0 or less means the server has not ranked the user.
        tvRanking.setText(user.getClassRanking() > 0 ? "第" + user.getClassRanking() + "名" : "");
        tvAttendance.setText(DensityUtil.formatAttendance(user.getAttendance() < 0 ? 0 : user.getAttendance()));
        if (TextUtils.isEmpty(user.getImagePath())) {
            Glide.with(context).load(R.drawable.my_img_user).into(ivAvatar);
        } else {
            Glide.with(context).load(ApiConfig.uploadUrl + user.getImagePath()).placeholder(R.drawable.my_img_user).into(ivAvatar);
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_grade_details;
    }
}
