/*
 * Hands a poll's attached files to the collage rows, each bound by a VHPollCollagePhotoItem that
 * reports clicks to the listener given here.
 */
package net.brabevel.oitalk.chat.poll;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.poll.vh.VHPollCollagePhotoItem;
import net.brabevel.oitalk.chat.vh.OnCollagePhotosRecyclerItemClickListener;

/**
 * Adapter for the photos attached to a poll, shown as a collage in the poll detail header.
 */
public class PollCollagePhotoAdapter extends BaseRecyclerViewAdapter<_File, OnCollagePhotosRecyclerItemClickListener, BaseViewHolder<_File, OnCollagePhotosRecyclerItemClickListener>> {

    private final Context context;

    public PollCollagePhotoAdapter(Context context, OnCollagePhotosRecyclerItemClickListener listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Taking the file's own id ties each row's id to the file rather than to its position; a
        // missing item falls back to the base id.
        _File item = getItem(position);
        return (item != null) ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<_File, OnCollagePhotosRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same collage layout, whatever viewType is.
        return new VHPollCollagePhotoItem(context, inflate(R.layout.layout_collage_photo_item, parent), this,
                getListener());
    }

    @Override
    public void setItems(List<_File> items) {
        // The one-argument form always forwards with the flag set to true.
        super.setItems(items, true);
    }
}
