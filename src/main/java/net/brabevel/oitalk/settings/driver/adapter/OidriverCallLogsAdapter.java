/*
 * Lists call log entries in a RecyclerView, building every row from the single call log layout.
 * VHOidriverCallLog binds each entry and receives the listener, so its cancel button can report
 * the row's position back to whoever created this adapter.
 */
package net.brabevel.oitalk.settings.driver.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.settings.driver.adapter.vh.VHOidriverCallLog;

public class OidriverCallLogsAdapter extends BaseRecyclerViewAdapter<OidriverCallLog,
        OnRecyclerItemClickListener, BaseViewHolder<OidriverCallLog,
        OnRecyclerItemClickListener>>  {

    public OidriverCallLogsAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public BaseViewHolder<OidriverCallLog, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; every row is the same kind.
        return new VHOidriverCallLog(inflate(R.layout.layout_oidriver_call_logs_list_item_row, parent), getListener());
    }
}
