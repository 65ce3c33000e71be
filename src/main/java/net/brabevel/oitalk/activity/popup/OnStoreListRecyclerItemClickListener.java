/*
 * Adds a per-row call click to the base recycler click listener.
 */
package net.brabevel.oitalk.activity.popup;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnStoreListRecyclerItemClickListener extends OnRecyclerItemClickListener {
  void onClickCall(int position);
}
