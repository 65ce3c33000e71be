/*
 * Shows CustomerCenterItem entries with a single row type, VHCustomerCenterItem, wired to the
 * adapter's click listener. Item ids come from each item, or from the base adapter's id when the
 * position has no item.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.vh.VHCustomerCenterItem;
import net.brabevel.oitalk.settings.model.data.CustomerCenterItem;

public class CustomerCenterAdapter extends BaseRecyclerViewAdapter<CustomerCenterItem, OnRecyclerItemClickListener, BaseViewHolder<CustomerCenterItem, OnRecyclerItemClickListener>> {

    public CustomerCenterAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public @NonNull
    BaseViewHolder<CustomerCenterItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The general settings row layout is used here, so changes to that layout also change
        // these rows.
        return new VHCustomerCenterItem(inflate(R.layout.layout_settings_item_row, parent), getListener());

    }

    @Override
    public long getItemId(int position) {
        CustomerCenterItem item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }


}
