/*
 * Shows mixed search results in one RecyclerView row layout: users, classes and generic items.
 * convert sets the name, then picks an icon and an optional number label by each result's runtime
 * type. For an Item it also goes by the item's numeric type. The label row is hidden when no
 * number label was built.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartenix.biqin.R;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.User;

import java.util.List;

public class ContactSearchAdapter extends BaseRecyclerAdapter<BaseModel> {

    public ContactSearchAdapter(Context context, List<BaseModel> data) {
        super(context, data);
    }

    public ContactSearchAdapter(Context context) {
        super(context);

    }

    @Override
    public void convert(RecyclerViewHolder holder, BaseModel t, int pos) {
        TextView tvItemContactName = holder.getView(R.id.tv_item_contact_name);
        ImageView ivItemContactIcon = holder.getView(R.id.iv_item_contact_icon);
        TextView tvItemContactId = holder.getView(R.id.tv_item_contact_studentid);

        tvItemContactName.setText(t.getName());
        // Stays empty unless a number label is built below; the length check at the end relies on
        // that.
        String id = "";
        if (t instanceof User) {
            User user = (User) t;

            if (!TextUtils.isEmpty(user.getStudentId())) {
                id = "学号：" + user.getStudentId();
            }
            Glide.with(context).load(ApiConfig.uploadUrl + user.getImagePath())
                    .placeholder(R.drawable.my_img_user).centerCrop().into(ivItemContactIcon);
        } else if (t instanceof com.gartenix.business.model.Class) {
            ivItemContactIcon.setImageResource(R.drawable.contacts_icon_class);
        } else if (t instanceof Item) {
            Item item = (Item) t;
            // Types 1 and 2 get an avatar plus a student-number or staff-number label, 3 the class
            // icon and 4 the department icon; any other type leaves the icon view untouched.
            switch (item.getType()) {
                case 1:
                    if (!TextUtils.isEmpty(item.getNumber())) {
                        id = "学号：" + item.getNumber();
                    }
                    Glide.with(context).load(ApiConfig.uploadUrl + item.getImagePath())
                            .placeholder(R.drawable.my_img_user).centerCrop().into(ivItemContactIcon);
                    break;
                case 2:
                    if (!TextUtils.isEmpty(item.getNumber())) {
                        id = "工号：" + item.getNumber();
                    }
                    Glide.with(context).load(ApiConfig.uploadUrl + item.getImagePath())
                            .placeholder(R.drawable.my_img_user).centerCrop().into(ivItemContactIcon);
                    break;
                case 3:
                    ivItemContactIcon.setImageResource(R.drawable.contacts_icon_class);
                    break;
                case 4:
                    ivItemContactIcon.setImageResource(R.drawable.contacts_icon_department);
                    break;
            }

        }
        // A built label is a three-character prefix plus a non-empty number, so it has at least 4
        // characters, while an unset id has none and hides the view.
        if (id.length() >= 3) {
            tvItemContactId.setText(id);
            tvItemContactId.setVisibility(View.VISIBLE);
        } else {
            tvItemContactId.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_contact_search;
    }
}
