package net.brabevel.oitalk.board.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter with a header row above a list of items. Positions handed to the bind
 * methods and to getItem are adapter positions; getItem takes the header row into account.
 *
 * @param <VH> view holder type
 * @param <H>  header data
 * @param <T>  item data
 * @param <F>  footer data (no footer row is shown)
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;

    private H header;
    private List<T> items;

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public boolean hasHeader() {
        return header != null;
    }

    /**
     * The item at an adapter position, or null when the position is the header or out of range.
     */
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        int index = hasHeader() ? position - 1 : position;
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    private int getItemsCount() {
        return items != null ? items.size() : 0;
    }

    protected boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public int getItemCount() {
        return (hasHeader() ? 1 : 0) + getItemsCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);
}
