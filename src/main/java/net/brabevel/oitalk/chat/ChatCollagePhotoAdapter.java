/*
 * Adapter for the photos inside one collage message. Each _File becomes a VHCollagePhotoItem that
 * receives the context, this adapter and the click listener. isDiff lets a caller compare a new
 * file list with the current items by item id. setItems always calls the base setItems with false.
 * FileDiffCallback gives a base diff callback that identifies items by thumb URL and compares
 * contents with equals.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseDiffCallback;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.vh.OnCollagePhotosRecyclerItemClickListener;
import net.brabevel.oitalk.chat.vh.VHCollagePhotoItem;

public class ChatCollagePhotoAdapter extends BaseRecyclerViewAdapter<_File, OnCollagePhotosRecyclerItemClickListener, BaseViewHolder<_File, OnCollagePhotosRecyclerItemClickListener>> {

    private Context context;

    public ChatCollagePhotoAdapter(Context context, OnCollagePhotosRecyclerItemClickListener listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        _File item = getItem(position);
        return (item != null) ? item.getItemId() : super.getItemId(position);
    }

    /**
     * Returns true on a size change, or at the first position where the item ids differ. For
     * example, [a, b] against [b, a] counts as different even though the same files are present.
     * fileList must be non-null.
     */
    public boolean isDiff(List<_File> fileList){
        if (getItemCount() != fileList.size()) {
            return true;
        }
        for (int i = 0; getItemCount() > i; i++) {
            if (getItem(i).getItemId() != fileList.get(i).getItemId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseViewHolder<_File, OnCollagePhotosRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHCollagePhotoItem(context, inflate(R.layout.layout_collage_photo_item, parent), this,
                getListener());
    }

    @Override
    public void setItems(List<_File> items) {
        super.setItems(items, false);
    }

    /**
     * Items count as the same when their thumb URLs are equal; the old item's getThumbUrl() must
     * be non-null. Contents are compared with _File.equals.
     */
    public class FileDiffCallback extends BaseDiffCallback<_File> {
        public FileDiffCallback(List<_File> oldItems, List<_File> newItems) {
            super(oldItems, newItems);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return getOldItems().get(oldItemPosition).equals(getNewItems().get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (getOldItems().get(oldItemPosition).getItemId() == getNewItems().get(newItemPosition).getItemId()) {

            }
            return getOldItems().get(oldItemPosition).getThumbUrl().equals(getNewItems().get(newItemPosition).getThumbUrl());
        }
    }
}
