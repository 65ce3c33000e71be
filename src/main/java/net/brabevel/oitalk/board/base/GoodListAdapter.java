/*
 * Binds the good list for GoodListActivity on top of BaseRecyclerViewAdapter. Each row is a VHGood
 * that gets the click listener, one shared Glide request and the current group id. Item ids come
 * from the items themselves so the list can use stable ids.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model._Good;

public class GoodListAdapter extends BaseRecyclerViewAdapter<_Good, OnRecyclerItemClickListener, BaseViewHolder<_Good, OnRecyclerItemClickListener>> {

    private GlideRequest<Drawable> glideRequest;
    private String groupId;

    public GoodListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);

        // A single centre-cropping drawable request is built once and given to every view holder
        // for its image loads.
        glideRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        final _Good item = getItem(position);
        // A null item falls back to the base class id.
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<_Good, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The group id is copied into each holder when it is created, so setGroupId affects only
        // holders created after the call.
        return new VHGood(
                inflate(R.layout.layout_good_list_item, parent, false)
                , getListener()
                , glideRequest
                , this.groupId);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
