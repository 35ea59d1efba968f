/*
 * Adapter over Message items whose bindView writes nothing to a row and whose getItemLayout
 * reports 0 for every view type.
 */
package unnamed;

import android.content.Context;

import com.gartenix.business.model.Message;

import java.util.List;

public class BlankAdapter extends BaseRecyclerAdapter<Message>{

    public BlankAdapter(Context context, List<Message> datas) {
        super(context, datas);
    }

    public BlankAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, Message data, int position) {

    }

    @Override
    public int getItemLayout(int viewType) {
        return 0;
    }
}
