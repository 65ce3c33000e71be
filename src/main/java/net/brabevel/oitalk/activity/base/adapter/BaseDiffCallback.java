/*
 * Holds the old and new lists that DiffUtil compares and reports a null list as size zero.
 * Subclasses supply the item and content comparisons, and the finished callback can be passed to
 * BaseRecyclerViewAdapter.updateItems.
 */
package net.brabevel.oitalk.activity.base.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public abstract class BaseDiffCallback<T> extends DiffUtil.Callback {

    private List<T> oldItems;
    private List<T> newItems;

    public BaseDiffCallback(final List<T> oldItems, final List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * Returns the DiffUtil default, null, so a changed item is rebound in full unless a subclass
     * overrides this.
     */
    @Nullable
    @Override
    public Object getChangePayload(final int oldItemPosition, final int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    public List<T> getNewItems() {
        return newItems;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    public List<T> getOldItems() {
        return oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }
}
