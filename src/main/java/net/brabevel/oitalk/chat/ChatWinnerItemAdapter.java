/*
 * Adapter for winner items, each bound to a VHChatWinnerItem inflated from the winner item layout
 * together with a center-cropped drawable request and the shared click listener. The
 * three-argument constructor stores a RequestManager for image loading. The two-argument one
 * leaves it null, so holders load through Glide bound to the adapter's context.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.WinnerItem;

public class ChatWinnerItemAdapter extends BaseRecyclerViewAdapter<WinnerItem, OnRecyclerItemClickListener, VHChatWinnerItem> {
    /**
     * Stays null with the two-argument constructor. Any value that is not a GlideRequests is
     * ignored when holders are created.
     */
    private RequestManager requestManager;

    public ChatWinnerItemAdapter(Context context, RequestManager requestManager, OnRecyclerItemClickListener l) {
        this(context, l);
        // Set after the chained constructor, so the base adapter is already initialised with the
        // context and listener.
        this.requestManager = requestManager;
    }

    public ChatWinnerItemAdapter(Context context, OnRecyclerItemClickListener l) {
        super(context, l);
    }

    @Override
    public VHChatWinnerItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own Glide request, built from the passed request manager when one
        // was given (else from the adapter's context), so every winner image is center-cropped.
        GlideRequests requests = requestManager instanceof GlideRequests
                ? (GlideRequests) requestManager : GlideApp.with(getContext());
        return new VHChatWinnerItem(inflate(R.layout.layout_noti_talk_winner_item, parent), requests
                .asDrawable().centerCrop(), getListener());
    }

    @Override
    public void setItems(List<WinnerItem> items) {
        super.setItems(items);
    }
}
