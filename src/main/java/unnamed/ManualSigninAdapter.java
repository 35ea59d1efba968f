/*
 * Binds User rows into item_realtime_details through BaseRecyclerAdapter's convert and
 * getItemLayout hooks. The name goes to the text view, and Glide loads the avatar, using the
 * default drawable when the user has no image path.
 */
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
 * Grid cells of one attendance state's students (avatar and name); tapping a cell lets the
 * teacher change that student's state by hand.
 */
public class ManualSigninAdapter extends BaseRecyclerAdapter<User> {

    public ManualSigninAdapter(Context context, List<User> data) {
        super(context, data);
    }

    @Override
    public void convert(RecyclerViewHolder holder, User user, int position) {
        TextView tvName = holder.getView(R.id.tv_realtime_details_name);
        ImageView ivAvatar = holder.getView(R.id.iv_realtime_details_avatar);
        tvName.setText(user.getName());
        // TextUtils.isEmpty treats both null and "" as having no image.
        if (TextUtils.isEmpty(user.getImagePath())) {
            Glide.with(context).load(R.drawable.my_img_user).into(ivAvatar);
        } else {
            // The stored path is appended to ApiConfig.uploadUrl. The default avatar shows while
            // the image loads.
            Glide.with(context).load(ApiConfig.uploadUrl + user.getImagePath()).placeholder(R.drawable.my_img_user).into(ivAvatar);
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_realtime_details;
    }
}
