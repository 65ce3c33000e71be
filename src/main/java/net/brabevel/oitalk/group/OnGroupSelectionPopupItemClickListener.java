/*
 * Adds a long-click callback, taking the row position, to the recycler click listener.
 */
package net.brabevel.oitalk.group;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnGroupSelectionPopupItemClickListener extends OnRecyclerItemClickListener {
	void onItemLongClicked(int position);
}
