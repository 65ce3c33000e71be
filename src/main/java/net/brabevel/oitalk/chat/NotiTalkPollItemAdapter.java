/*
 * Lists the PollItem entries of a poll with one row type, VHNotiTalkPollItem. Row ids come from
 * each item's getItemId, with the base adapter's id for a missing item.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.chat.vh.VHNotiTalkPollItem;

public class NotiTalkPollItemAdapter extends BaseRecyclerViewAdapter<PollItem, OnRecyclerItemClickListener, BaseViewHolder<PollItem, OnRecyclerItemClickListener>> {
    public NotiTalkPollItemAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        PollItem model = this.getItem(position);
        if (model != null) {
            return model.getItemId();
        }
        return super.getItemId(position);
    }

    @Override
    public BaseViewHolder<PollItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VHNotiTalkPollItem(inflate(R.layout.layout_noti_talk_poll_item, viewGroup, false)
                , this.getListener(), GlideApp.with(this.getContext()).asDrawable().centerCrop());
    }
}
