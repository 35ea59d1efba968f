/*
 * Base for ListView-style adapters over a list of T with one row layout. getView gives
 * ViewHolder.get the recycled view and layoutId, and passes the holder it returns to the
 * subclass's convert with the item. It then returns that holder's item view. setData replaces the
 * list and addData appends to it, and both notify the view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;

    protected List<T> data;

    protected final int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutId, position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }


    /*由子类实现，把每一项的数据绑定到 ViewHolder 上*/

    public abstract void convert(ViewHolder helper, T item, int position);


    /**
     * 设置新数据刷新adapter
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * 加载数据，追加到集合后面
     */
    public void addData(List<T> data) {
        // The list is created on the first append if none is held; otherwise addAll runs on the
        // list the adapter holds, which may be one the caller passed in.
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }


}
