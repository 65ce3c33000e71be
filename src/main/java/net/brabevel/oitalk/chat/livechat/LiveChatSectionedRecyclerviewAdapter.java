/*
 * Builds on the sectioned base adapter around another adapter and adds one row type: view type -1
 * gets a VHLiveChatHeader inflated from the footer layout, and every other type goes to the base
 * class.
 */
package net.brabevel.oitalk.chat.livechat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class LiveChatSectionedRecyclerviewAdapter extends SectionedRecyclerViewAdapter
{
    private final GlideRequest<Drawable> imageRequest;

    public LiveChatSectionedRecyclerviewAdapter(Context context, BaseRecyclerViewAdapter adapter, OnRecyclerItemClickListener itemClickListener)
    {
        super(context, adapter, itemClickListener);

        imageRequest = GlideApp.with(context).asDrawable();
    }

    /**
     * Each footer holder gets its own fitCenter clone of the shared Glide request, leaving the
     * base request unchanged.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // footer view type
        if (-1 == viewType)
            return new VHLiveChatHeader(inflate(R.layout.item_live_chat_footer, parent), getListener(), imageRequest.clone().fitCenter());

        return super.onCreateViewHolder(parent, viewType);
    }
}
