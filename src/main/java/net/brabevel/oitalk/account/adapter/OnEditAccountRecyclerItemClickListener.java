/*
 * Adds edit-account callbacks for renaming and for tapping the profile to the generic item-click
 * listener.
 */
package net.brabevel.oitalk.account.adapter;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnEditAccountRecyclerItemClickListener extends OnRecyclerItemClickListener {
    void onEditName();
    void onProfileClicked();
}
