/*
 * Feeds selectable contacts into a RecyclerView. One centre-cropped Glide request is built from
 * the context up front and handed to every VHInviteMember row. Item ids come from the contacts
 * themselves, and a single row can be refreshed by contact id instead of by position.
 */
package net.brabevel.oitalk.invitation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.contact.model.LocalContact;

public class InviteMembersAdapter extends BaseRecyclerViewAdapter<LocalContact, OnRecyclerItemClickListener, BaseViewHolder<LocalContact, OnRecyclerItemClickListener>> {
    private GlideRequest<Drawable> glideRequest;

    public InviteMembersAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
        // Built once. Each row clones it before adding its own placeholder, so the shared request
        // stays unchanged.
        glideRequest = GlideApp.with(context).asDrawable().centerCrop();
    }

    @Override
    public long getItemId(int position) {
        LocalContact item = getItem(position);
        // When getItem yields null, the base class id is used instead.
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    /**
     * Notifies the row of the first contact whose contact_id matches. With no match, index
     * stays -1 and nothing is notified.
     */
    public void notifyItemChanged(long contactId) {
        int index = -1;
        int position = 0;
        // For contact ids 5, 9 and 12 with contactId 9, the loop stops at position 1, and that row
        // is then notified.
        for (LocalContact contact: getItems()) {
            if (contact != null && contact.contact_id == contactId) {
                index = position;
                break;
            }
            position++;
        }
        if (0 <= index && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    @Override
    public BaseViewHolder<LocalContact, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHInviteMember(inflate(R.layout.layout_invite_member_list_item, parent, false), getListener(), glideRequest);
    }
}
