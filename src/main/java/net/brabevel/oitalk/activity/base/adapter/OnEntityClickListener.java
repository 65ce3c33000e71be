/*
 * Callback that reports a clicked row by its item instead of its position.
 */
package net.brabevel.oitalk.activity.base.adapter;

public interface OnEntityClickListener<T> extends BaseRecyclerListener {
    void onItemClicked(T clickedItem);
}
