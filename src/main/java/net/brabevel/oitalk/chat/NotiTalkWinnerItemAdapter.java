/*
 * Lists winner entries in a RecyclerView: each row is inflated from the winner-item layout and
 * bound by a VHNotiTalkWinnerItem holder that gets the adapter's click listener and a
 * center-cropping Glide drawable request.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.chat.vh.VHNotiTalkWinnerItem;

public class NotiTalkWinnerItemAdapter extends BaseRecyclerViewAdapter<WinnerItem, OnRecyclerItemClickListener, BaseViewHolder<WinnerItem, OnRecyclerItemClickListener>> {

    public NotiTalkWinnerItemAdapter(Context context, OnRecyclerItemClickListener itemClickListener) {
        super(context, itemClickListener);
    }

    /**
     * Uses the winner item's own id when an item exists at the position; for a null item it falls
     * back to the base adapter's id.
     */
    @Override
    public long getItemId(int position) {
        WinnerItem item = getItem(position);
        if (item != null) {
            return item.getItemId();
        }
        return super.getItemId(position);
    }

    /**
     * Every view type gets the same holder, and a fresh Glide request is built for each holder.
     */
    @Override
    public BaseViewHolder<WinnerItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent,
                                                                                      int viewType) {
        return new VHNotiTalkWinnerItem(inflate(R.layout.layout_noti_talk_winner_item, parent, false),
                getListener(),
                GlideApp.with(getContext()).asDrawable().centerCrop());
    }
}
