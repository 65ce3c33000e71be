/*
 * Supplies the member rows of the chat drawer's RecyclerView. Each row is a VHChatMember inflated
 * from layout_chat_member_list_item_row and wired to the listener passed in. One Glide request,
 * set to load drawables with fitCenter, is built in the constructor and shared by every holder.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.chat.vh.VHChatMember;

public class ChatMemberListAdapter
        extends BaseRecyclerViewAdapter<AccountContact, OnRecyclerItemClickListener, BaseViewHolder<AccountContact, OnRecyclerItemClickListener>> {

    private final GlideRequest<Drawable> glideRequest;

    public ChatMemberListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);

        glideRequest = GlideApp.with(getContext()).asDrawable().fitCenter();
    }

    /**
     * Uses the contact's own id so rows keep their identity across setItems. A position without an
     * item falls back to the base adapter's id.
     */
    @Override
    public long getItemId(int position) {
        final AccountContact item = getItem(position);
        if (item != null) {
            return item.getItemId();
        }

        return super.getItemId(position);
    }

    @NonNull
    @Override
    public BaseViewHolder<AccountContact, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflate(R.layout.layout_chat_member_list_item_row, parent);
        return new VHChatMember(view, getListener(), glideRequest);
    }

}
