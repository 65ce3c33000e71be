/*
 * Adds a long-press callback, by row position, to the basic click listener for a room list.
 */
package net.brabevel.oitalk.chat;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnChatroomListItemClickListener extends OnRecyclerItemClickListener {

    void onItemLongClicked(int position);

}
