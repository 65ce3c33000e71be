/*
 * Adapter that shows Sender entries, each in a VHSender row built from the same layout, with the
 * click listener passed to every holder. It overrides item ids so each row's id comes from the
 * Sender it shows.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.oiphone.oicall.adapter.vh.VHSender;

public class OicallSendingNumberAdapter extends BaseRecyclerViewAdapter<Sender, OnRecyclerItemClickListener, BaseViewHolder<Sender, OnRecyclerItemClickListener>> {
    public OicallSendingNumberAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public long getItemId(int position) {
        Sender item = getItem(position);
        // Row ids come from Sender.getItemId, which lets RecyclerView match rows across updates;
        // with no item at the position the base class id is used.
        return item == null ? super.getItemId(position) : item.getItemId();
    }

    @Override
    public BaseViewHolder<Sender, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHSender(inflate(R.layout.layout_oicall_sending_number_settings_list_item_row, parent), getListener());
    }
}
