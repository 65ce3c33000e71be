/*
 * Row click listener that adds agree and reject callbacks, each given the row's adapter position.
 */
package net.brabevel.oitalk.invitation;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public interface OnInvitationClickListener extends OnRecyclerItemClickListener {
    void onClickAgree(int position);
    void onClickReject(int position);
}
