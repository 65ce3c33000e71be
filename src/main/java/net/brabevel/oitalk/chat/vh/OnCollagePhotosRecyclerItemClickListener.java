/*
 * Callback for collage photo rows: item clicks plus long presses by adapter position.
 */
package net.brabevel.oitalk.chat.vh;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnCollagePhotosRecyclerItemClickListener extends OnRecyclerItemClickListener {
    void onItemLongClicked(int position);
}
