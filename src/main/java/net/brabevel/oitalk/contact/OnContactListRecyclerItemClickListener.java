package net.brabevel.oitalk.contact;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

/**
 * Contact list row callbacks: tap and long press by position, and the search row's text.
 */
public interface OnContactListRecyclerItemClickListener extends OnRecyclerItemClickListener {
    void onItemLongClicked(int position);

    void onTextChanged(String text);
}
