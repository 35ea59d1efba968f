/*
 * Caches one inflated list row and its child views for list adapters. get inflates a new row and
 * tags it with its holder when convertView is null; otherwise it takes the holder back from the
 * tag and updates its position.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	private View itemView;
	private int position;
	private final SparseArray<View> views;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.views = new SparseArray<View>();
		itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the row is recycled.
		itemView.setTag(this);
	}

	/**
	 * 获取viewHolder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, position);
		} else {
			// convertView must have been inflated through this class, otherwise its tag is not a
			// ViewHolder and the cast fails.
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		return holder;
	}

	/**
	 * 根据viewid查找控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// Looked-up views are cached by id, so each child is searched only once per row.
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 获取当前的contentView
	 */
	public View getItemView() {
		return itemView;
	}

	/**
	 * 获取item的位置
	 */
	public int getPosition() {
		return position;
	}
	
}
