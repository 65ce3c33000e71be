/*
 * Shows mileage info items in a RecyclerView using two row layouts chosen per item.
 * getItemViewType returns each item's own type. onCreateViewHolder turns type 0 into a
 * label-and-value row and every other type into a message row.
 */
package net.brabevel.oitalk.settings.driver.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.driver.adapter.vh.VHMileageItemT0;
import net.brabevel.oitalk.settings.driver.adapter.vh.VHMileageItemT1;
import net.brabevel.oitalk.settings.driver.model.data.MileageInfoItem;

public class MileageListAdapter extends BaseRecyclerViewAdapter<MileageInfoItem,
        OnRecyclerItemClickListener, BaseViewHolder<MileageInfoItem,
        OnRecyclerItemClickListener>>  {

    public MileageListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        MileageInfoItem item = getItem(position);
        // A null item falls back to the base adapter's type.
        return item != null ? item.getType() : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder<MileageInfoItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // For example, an item whose getType() returns 0 gets the t0 layout, while types 1 or 2
        // both get the t1 layout.
        if (viewType == 0) {
            return new VHMileageItemT0(inflate(R.layout.layout_mileage_list_item_row_t0, parent), getListener());
        }
        return new VHMileageItemT1(inflate(R.layout.layout_mileage_list_item_row_t1, parent), getListener());
    }
}
