/*
 * Lists ServiceItem rows in a single layout, each a VHServiceItem bound to the adapter's listener.
 * It keeps the base adapter's default item ids and view types.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.vh.VHServiceItem;
import net.brabevel.oitalk.settings.model.data.ServiceItem;

public class ServiceItemAdapter extends BaseRecyclerViewAdapter<ServiceItem, OnRecyclerItemClickListener, BaseViewHolder<ServiceItem, OnRecyclerItemClickListener>> {

    public ServiceItemAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public @NonNull
    BaseViewHolder<ServiceItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The extra false argument selects the base adapter's three-argument inflate overload,
        // while the other adapters here use the two-argument form.
        return new VHServiceItem(inflate(R.layout.layout_service_item_row, parent, false), getListener());
    }

}
