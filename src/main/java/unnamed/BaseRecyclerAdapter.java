/*
 * Base for RecyclerView adapters that show any number of header views above a list of data items
 * and route clicks to listeners. Headers take the first adapter positions. getItemViewType,
 * bindItemView and both click listeners subtract the header count to reach the data index.
 * Subclasses supply getItemLayout and override convert, or a form it reaches, to fill a
 * RecyclerViewHolder. getItemType may return several types, which also select the rows that get
 * item and child click listeners.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected OnItemClickListener itemClickListener;

    private OnItemChildClickListener itemChildClickListener;

    /**
     * View ids inside each row that get a ChildClickListener when the row is bound.
     */
    private int[] childClickIds;

    /**
     * Item types whose rows get the whole-row listener; null or empty means every type.
     */
    private int[] itemClickTypes;

    /**
     * Item types whose rows get child listeners; null or empty means every type.
     */
    private int[] childClickTypes;

    /**
     * Set by getItemViewType(int) on each call.
     */
    private int headerPosition = - 1;

    /**
     * Each header gets its own view type, HEADER_TYPE_BASE plus its header index.
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;

    /**
     * Header views in display order; header i sits at adapter position i, before all data rows.
     */
    private ArrayList<View> headers = new ArrayList<>();

    protected List<T> data;

    protected Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItemView((RecyclerViewHolder) holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return createItemViewHolder(parent, itemType);
    }

    public BaseRecyclerAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so the adapter and caller share one list.
     */
    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.data = data;
        this.context = context;
    }

    public void addHeaderView(View view) {
        addHeaderView(view, false);
    }

    /**
     * With refresh, the insert is notified at the new header's adapter position, which equals its
     * index because headers come first; without it nothing is notified.
     */
    public void addHeaderView(View header, boolean refresh) {
        if (header == null)
            throw new NullPointerException("the header view can not be null");
        this.headers.add(header);
        if (refresh)
            notifyItemInserted(this.headers.size() - 1);
    }

    public void removeHeaderView(int index) {
        removeHeaderView(index, false);
    }

    /**
     * Later headers shift down one index and so take a new view type; the index doubles as the
     * adapter position for the removal notice.
     */
    public void removeHeaderView(int index, boolean refresh) {
        this.headers.remove(index);
        if (refresh) {
            notifyItemRemoved(index);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        View itemView;
        // Types from HEADER_TYPE_BASE up to HEADER_TYPE_BASE plus the header count are reserved
        // for headers.
        if (itemType >= HEADER_TYPE_BASE && itemType < HEADER_TYPE_BASE + headers.size()) {
            // The same header View instance is handed to a holder each time its type is created;
            // nothing is inflated for headers.
            itemView = headers.get(itemType - HEADER_TYPE_BASE);
        } else {
            // Inflating with no parent leaves layout params unset, so width and height fall back
            // to match-parent and wrap-content.
            itemView = View.inflate(context, getItemLayout(itemType), null);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                                .LayoutParams.WRAP_CONTENT));
            }
        }

        RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        onViewHolderCreated(holder, itemType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        headerPosition = position;
        int headerCount = headers.size();
        // With 2 headers, position 1 yields HEADER_TYPE_BASE + 1 and position 3 yields
        // getItemType(1), the second data item's type.
        return position < headerCount ? HEADER_TYPE_BASE + position : getItemType(position - headerCount);
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * One type by default. Overrides get the header-free index and must return values outside the
     * header range starting at Integer.MIN_VALUE, or createItemViewHolder would treat the row as a
     * header.
     */
    public int getItemType(int position) {
        return 0;
    }

    public void bindItemView(RecyclerViewHolder holder, int pos) {
        int headerCount = headers.size();
        // Header rows get no listeners and no convert call.
        if (pos < headerCount) return;

        int position = pos - headerCount;

        // A new listener replaces any earlier one on a recycled row at each bind.
        if (isItemClickEnabled(position)) holder.itemView.setOnClickListener(new ItemClickListener
                        (holder));

        if (childClickIds != null && childClickIds.length > 0 && isChildClickEnabled(position)) {
            for (int i = 0; i < childClickIds.length; i++) {
                View child = holder.getView(childClickIds[i]);
                if (child != null) child.setOnClickListener(new ChildClickListener(holder,
                                childClickIds[i]));
            }
        }

        // data is indexed with the header-free position, and convert receives that same position.
        convert(holder, data.get(position), position);
    }

    private boolean isItemClickEnabled(int position) {
        if (itemClickTypes == null || itemClickTypes.length == 0) return true;
        int itemType = getItemType(position);
        for (int i = 0; i < itemClickTypes.length; i++) {
            if (itemType == itemClickTypes[i]) return true;
        }
        return false;
    }

    private boolean isChildClickEnabled(int position) {
        if (childClickTypes == null || childClickTypes.length == 0) return true;
        int itemType = getItemType(position);
        for (int i = 0; i < childClickTypes.length; i++) {
            if (itemType == childClickTypes[i]) return true;
        }
        return false;
    }



    public void onViewHolderCreated(RecyclerViewHolder holder, int itemType) {

    }

    @Override
    public int getItemCount() {
        // Headers and data rows together, e.g. 2 headers and 5 items give 7.
        return data.size() + headers.size();
    }

    /**
     * Binds one item. Subclasses override this, or one of the forms it reaches: bindView, and
     * through that bindItem.
     */
    public void convert(RecyclerViewHolder holder, T t, int pos) {
        bindView(holder, t, pos);
    }

    public void bindView(RecyclerViewHolder holder, T t, int pos) {
        bindItem(holder, t, pos);
    }

    public void bindItem(RecyclerViewHolder holder, T t, int pos) {
    }

    public abstract int getItemLayout(int itemType);

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The type filter applies to rows bound after this call.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener, int... types) {
        this.itemClickListener = itemClickListener;
        this.itemClickTypes = types;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener, int
            ... viewIds) {
        // Replaces both the ids and the listener; the ids take effect on rows bound afterwards.
        this.childClickIds = viewIds;
        this.itemChildClickListener = itemChildClickListener;
    }

    public void setChildClickTypes(int... types) {
        this.childClickTypes = types;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View childView, int position);
    }

    class ItemClickListener implements View.OnClickListener {

        private RecyclerViewHolder holder;

        public ItemClickListener(RecyclerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The adapter position is read at tap time, so it stays current after inserts or
            // removals; minus the header count it is the data index passed on.
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition() - headers
                    .size());
        }
    }

    class ChildClickListener implements View.OnClickListener {
        private RecyclerViewHolder holder;
        private int viewId;

        public ChildClickListener(RecyclerViewHolder holder, int viewId) {
            this.holder = holder;
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            // Reports the tapped child view and the data index, computed the same way as for a row
            // tap.
            if (itemChildClickListener != null) itemChildClickListener.onItemChildClick(v, holder
                    .getAdapterPosition() - headers.size());
        }
    }
}
