/*
 * Binds contact search results, a mix of User and Item models, into rows that show a name and an
 * optional bracketed ID label. The label text depends on the model's runtime type and, for an
 * Item, on its type code. The label is shown only when one was built.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.User;

import java.util.List;

public class ContactSearchAdapter2 extends BaseRecyclerAdapter<BaseModel> {

    public ContactSearchAdapter2(Context context, List<BaseModel> datas) {
        super(context, datas);
    }

    public ContactSearchAdapter2(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, BaseModel data, int position) {

        TextView tvName = holder.getView(R.id.tv_item_contact_name);
        TextView tvStudentID = holder.getView(R.id.tv_item_contact_studentid);

        tvName.setText(data.getName());
        String studentId = "";
        if (data instanceof User) {
            if (!TextUtils.isEmpty(((User) data).getStudentId()))
                studentId = "(学号" + ((User) data).getStudentId() + ")";
        } else if (data instanceof Item) {
            // Item type 1 is labelled with a student number, and types 2 and 5 with a staff
            // number; any other type leaves the label empty.
            switch (((Item) data).getType()) {
                case 1:
                    if (!TextUtils.isEmpty(((Item) data).getNumber())) {
                        studentId = "(学号：" + ((Item) data).getNumber() + ")";
                    }
                    break;
                case 2:
                case 5:
                    if (!TextUtils.isEmpty(((Item) data).getNumber())) {
                        studentId = "(工号：" + ((Item) data).getNumber() + ")";
                    }
                    break;
            }
        }
        // Any label that was built is at least 5 characters, for example "(学号" plus a
        // one-character ID plus ")". The empty default hides the view, so a recycled row never
        // shows a previous contact's ID.
        if (studentId.length() >= 5) {
            tvStudentID.setText(studentId);
            tvStudentID.setVisibility(View.VISIBLE);
        } else {
            tvStudentID.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_query_search;
    }
}
