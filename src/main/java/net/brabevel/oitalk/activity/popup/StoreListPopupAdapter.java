/*
 * Adapter that turns ApartmentSOS entries into VHStoreListItem rows of one layout, each sharing
 * the click listener and identified by the entry's own id.
 */
package net.brabevel.oitalk.activity.popup;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.ApartmentSOS;

public class StoreListPopupAdapter extends BaseRecyclerViewAdapter<ApartmentSOS, OnStoreListRecyclerItemClickListener, BaseViewHolder<ApartmentSOS, OnStoreListRecyclerItemClickListener>> {

    public StoreListPopupAdapter(Context context, OnStoreListRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        ApartmentSOS sos = getItem(position);
        // A null entry falls back to the base id. These ids feed the stable-id mode the list
        // activity turns on.
        return sos != null ? sos.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<ApartmentSOS, OnStoreListRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout and the adapter's listener.
        return new VHStoreListItem(inflate(R.layout.layout_store_list_popup_item, parent), getListener());
    }
}
