package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Name tags (one per item, showing getName()) for a FlowTagLayout, e.g. the classmates who have not
 * read a notice yet.
 */
public class UnreadGridAdapter<T extends BaseModel> extends BaseAdapter {

    private final Context context;
    private final List<T> items = new ArrayList<>();

    public UnreadGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows these items instead of the current ones. The list is copied.
     */
    public void replaceItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tag;
        if (convertView instanceof TextView) {
            tag = (TextView) convertView;
        } else {
            tag = new TextView(context);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setTextColor(0xFF666666);
            int padding = DensityUtil.dip2px(context, 6);
            tag.setPadding(padding * 2, padding, padding * 2, padding);
        }
        tag.setText(getItem(position).getName());
        return tag;
    }
}
