/*
 * Shows SearchItem entries as RecyclerView rows, passing the context and click listener on to
 * BaseRecyclerViewAdapter. Each row inflates the search-item layout into a VHPlaceItem holder that
 * gets the adapter's listener.
 */
package net.brabevel.oitalk.map.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.map.adapter.vh.VHPlaceItem;
import net.brabevel.oitalk.map.data.SearchItem;

public class PlaceSearchAdapter extends BaseRecyclerViewAdapter<SearchItem, OnRecyclerItemClickListener, BaseViewHolder<SearchItem, OnRecyclerItemClickListener>> {
    public PlaceSearchAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    /**
     * Every row uses the same layout and holder, whatever viewType is.
     */
    @Override
    public BaseViewHolder<SearchItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHPlaceItem(inflate(R.layout.layout_map_search_item_row, parent), getListener());
    }
}
