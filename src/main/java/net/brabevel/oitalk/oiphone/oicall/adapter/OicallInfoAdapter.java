/*
 * Adapter for a list of OicallInfoItem rows that uses one of two row layouts per item.
 * getItemViewType passes each item's own type to RecyclerView, and onCreateViewHolder turns that
 * number into a holder bound to the matching layout. Every holder gets the listener passed to the
 * constructor, so row clicks come back as adapter positions.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.oiphone.oicall.adapter.vh.VHOicallInfoItem;
import net.brabevel.oitalk.oiphone.oicall.adapter.vh.VHOicallInfoItemT1;
import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoItem;

public class OicallInfoAdapter extends BaseRecyclerViewAdapter<OicallInfoItem, OnRecyclerItemClickListener, BaseViewHolder<OicallInfoItem, OnRecyclerItemClickListener>> {
    public OicallInfoAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        OicallInfoItem item = getItem(position);
        // When getItem yields null for the position, the base class picks the type; otherwise the
        // item's getType value decides the layout.
        return item == null ? super.getItemViewType(position) : item.getType();
    }

    @Override
    public BaseViewHolder<OicallInfoItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 0 maps to VHOicallInfoItem; every other value, including unknown or
        // negative ones, falls through to the T1 holder.
        if (viewType == 0) {
            return new VHOicallInfoItem(inflate(R.layout.layout_oicall_list_item_row_t0, parent), getListener());
        }
        return new VHOicallInfoItemT1(inflate(R.layout.layout_oicall_list_item_row_t1, parent), getListener());
    }
}
