/*
 * Feeds a RecyclerView with usage mileage log entries, giving every row the same mileage history
 * layout. VHMileageHistoryItem binds each row and receives the adapter's click listener. List
 * storage and binding come from the base adapter.
 */
package net.brabevel.oitalk.settings.driver.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.settings.driver.adapter.vh.VHMileageHistoryItem;

public class MileageHistoryListAdapter extends BaseRecyclerViewAdapter<UsageMileageLog,
        OnRecyclerItemClickListener, BaseViewHolder<UsageMileageLog, OnRecyclerItemClickListener>> {

    public MileageHistoryListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public BaseViewHolder<UsageMileageLog, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; every row is built the same way.
        return new VHMileageHistoryItem(inflate(R.layout.layout_mileage_history_list_item_row, parent), getListener());
    }
}
