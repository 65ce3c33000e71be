/*
 * RecyclerView adapter for poll items. Each row is a VHChatPollItem inflated from
 * layout_noti_talk_poll_item and given the shared Glide request and the click listener. Item
 * storage and listener handling come from BaseRecyclerViewAdapter.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.PollItem;

public class ChatPollItemAdapter extends BaseRecyclerViewAdapter<PollItem, OnRecyclerItemClickListener, VHChatPollItem> {

    /**
     * Stays null when the two-argument constructor is used, and is passed to each view holder
     * unchanged.
     */
    private GlideRequest<Drawable> glideRequest;

    /**
     * Delegates to the two-argument constructor first, then stores the Glide request.
     */
    public ChatPollItemAdapter(Context context, GlideRequest<Drawable> requestBuilder, OnRecyclerItemClickListener listener) {
        this(context,listener);
        this.glideRequest = requestBuilder;
    }

    public ChatPollItemAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public VHChatPollItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHChatPollItem(inflate(R.layout.layout_noti_talk_poll_item, parent), glideRequest, getListener());
    }

    @Override
    public void setItems(List<PollItem> items) {
        super.setItems(items);
    }

}
