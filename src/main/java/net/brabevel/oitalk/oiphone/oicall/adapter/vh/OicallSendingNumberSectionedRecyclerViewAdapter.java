/*
 * Sectioned adapter for the sending-number list that wraps another BaseRecyclerViewAdapter. It
 * only changes how section header rows are built. View type -1 gets a VHSection inflated from the
 * t1 section layout, and every other type is created by SectionedRecyclerViewAdapter.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter.vh;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class OicallSendingNumberSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
    public OicallSendingNumberSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter adapter, OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checking -1 first keeps section header rows out of the superclass path; any other
        // viewType is created by the parent class.
        if (viewType == -1) {
            return new VHSection(inflate(R.layout.layout_section_item_row_t1, parent), getListener());
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }
}
