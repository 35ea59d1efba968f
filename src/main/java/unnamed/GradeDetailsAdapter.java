/*
 * Lists users with a name, an optional student id, a score and an avatar. convert skips all
 * binding for a null user and hides the id line when the id is empty. It also turns negative
 * scores into zero and loads the default avatar drawable when there is no image path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.User;

import java.util.List;
import com.bumptech.glide.Glide;

public class GradeDetailsAdapter extends BaseRecyclerAdapter<User> {

	public GradeDetailsAdapter(Context context, List<User> objects) {
		super(context, objects);

	}

	@Override
	public int getItemLayout(int viewType) {
		return R.layout.item_grade_details;
	}

	@Override
	public void convert(RecyclerViewHolder holder, User user, int position) {
		TextView name = holder.getView(R.id.tv_name);
		TextView class_room = holder.getView(R.id.tv_class_room);
		TextView code = holder.getView(R.id.tv_code);
		ImageView ivUserDataAvatar = holder.getView(R.id.iv_user_data_avatar);
		if (user != null) {
			name.setText(user.getName());
			if (!TextUtils.isEmpty(user.getStudentId())) {
				class_room.setText(user.getStudentId());
				class_room.setVisibility(View.VISIBLE);
			} else {
				class_room.setVisibility(View.GONE);
			}
			// Negative scores show as zero, e.g. -5 gives 0 passed through
			// DensityUtil.formatFloat, followed by 分.
			float score = user.getScore() < 0 ? 0 : user.getScore();

			code.setText(DensityUtil.formatFloat(score)+"分");
			if (!TextUtils.isEmpty(user.getImagePath())) {
				Glide.with(context).load(ApiConfig.uploadUrl + user.getImagePath()).placeholder(R.drawable.my_img_user).into(ivUserDataAvatar);

			} else {
				// Loading the local drawable through Glide as well replaces any request or image
				// that a recycled row still holds.
				Glide.with(context).load(R.drawable.my_img_user).into(ivUserDataAvatar);
			}
		}
	}


}
