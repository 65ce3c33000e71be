/*
 * Adapter for the poll detail list. Each PollDetailItem supplies its own stable id and view type,
 * and onCreateViewHolder uses that type to choose the holder class and layout. Types 0, 1 and 2
 * create the group-info header, the item header and the footer. Every other type creates a poll
 * item row that loads images through a center-cropping Glide request. All holders share the
 * listener given to the constructor.
 */
package net.brabevel.oitalk.chat.poll;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;
import net.brabevel.oitalk.chat.poll.vh.VHPollDetailFooter;
import net.brabevel.oitalk.chat.poll.vh.VHPollDetailHeader0;
import net.brabevel.oitalk.chat.poll.vh.VHPollDetailHeader1;
import net.brabevel.oitalk.chat.poll.vh.VHPollDetailItem;

public class PollDetailAdapter extends BaseRecyclerViewAdapter<PollDetailItem, OnPollDetailRecyclerItemClickListener, BaseViewHolder<PollDetailItem, OnPollDetailRecyclerItemClickListener>> {

    public PollDetailAdapter(Context context, OnPollDetailRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the base id only when no item exists at that position; the activity relies
        // on these ids because it enables stable ids.
        PollDetailItem item = getItem(position);

        if ( item != null ) {
            return item.getItemId();
        }

        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        PollDetailItem item = getItem(position);
        if ( item != null ) {
            // This value selects the holder in onCreateViewHolder.
            return item.getType();
        }

        return (super.getItemViewType(position));
    }

    @NonNull
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public BaseViewHolder<PollDetailItem, OnPollDetailRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                return new VHPollDetailHeader0(inflate(R.layout.layout_poll_detail_group_info, parent, false), getListener());

            case 1:
                return new VHPollDetailHeader1(inflate(R.layout.layout_poll_detail_item_header, parent, false), getListener());

            case 2:
                return new VHPollDetailFooter(inflate(R.layout.layout_poll_detail_item_footer, parent, false), getListener());
        }

        // Any view type other than 0, 1 or 2, including the base class default, gets an item row;
        // the Glide builder loads drawables center-cropped.
        return new VHPollDetailItem(inflate(R.layout.layout_poll_detail_item, parent, false), getListener(), GlideApp.with(getContext()).asDrawable().centerCrop());
    }
}
