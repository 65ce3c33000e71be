/*
 * Callback that reports a clicked row only by its adapter position.
 */
package net.brabevel.oitalk.activity.base.adapter;

public interface OnRecyclerItemClickListener extends BaseRecyclerListener {
    void onItemClicked(int position);
}
