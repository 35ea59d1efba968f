/*
 * RecyclerView holder that caches child views by id, so repeated lookups during binding skip
 * findViewById. The set helpers fetch through the same cache.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = null;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * 通过viewId获取控件
     */
    public  <T> T getView(int viewId) {
        View view = views.get(viewId);
        // A cached null, from an id absent in this row, triggers the lookup again on each call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: T is inferred from the caller's assignment, and a wrong type fails there
        // with ClassCastException.
        return (T) view;
    }


    /**
     * 为Textview添加字符串
     */
    public void setText2(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }


    /**
     * 为ImageView添加图片
     */
    public void setImageResource2(ImageView iv, int resId) {
        iv.setImageResource(resId);
    }


    /**
     * 为ImageView添加图片
     */
    public void setImageResourceById(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }


}
