/*
 * Supplies RecyclerView rows for group invitations. The base adapter holds the items and the click
 * listener, and every row is a VHGroupInvitation inflated from the group-invitation layout. All
 * rows share the single Glide RequestManager passed to the constructor.
 */
package net.brabevel.oitalk.invitation.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.invitation.OnInvitationClickListener;

public class GroupInvitationListAdapter extends BaseRecyclerViewAdapter<Invitation, OnInvitationClickListener, BaseViewHolder<Invitation, OnInvitationClickListener>> {
    private RequestManager glideManager;
    public GroupInvitationListAdapter(Context context, OnInvitationClickListener listener, RequestManager glideManager) {
        super(context, listener);
        this.glideManager = glideManager;
    }

    @Override
    public BaseViewHolder<Invitation, OnInvitationClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder, and the listener is taken from the base class when
        // the holder is created.
        return new VHGroupInvitation(inflate(R.layout.layout_group_invitation_list_item_row, parent), getListener(), glideManager);
    }
}
