/*
 * Supplies the driver menu rows to a RecyclerView, where each DriverItem is bound by a VHDriver
 * holder inflated from the driver row layout. Row IDs come from the item itself, so the list can
 * use stable IDs.
 */
package net.brabevel.oitalk.driver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public class DriverAdapter extends BaseRecyclerViewAdapter<DriverItem,
        OnRecyclerItemClickListener,
        BaseViewHolder<DriverItem, OnRecyclerItemClickListener>> {
    public DriverAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        // When no item is returned for the position, the ID falls back to the base adapter's
        // default for that position.
        DriverItem item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public BaseViewHolder<DriverItem, OnRecyclerItemClickListener> onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = inflate(R.layout.layout_driver_item_row, parent);
        return new VHDriver(view, getListener());
    }
}
