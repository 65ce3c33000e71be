/*
 * Adds section headers around a wrapped BaseRecyclerViewAdapter for the parking list. View type -1
 * gets a VHSection inflated from the t1 section row layout, and any other type is created by the
 * superclass. Item view types must therefore not use -1, or those items would be built as headers.
 */
package net.brabevel.oitalk.settings.parking.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class ParkingListSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public ParkingListSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter adapter,
                                                   OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the section header view type
        if (viewType == -1) {
            return new VHSection(inflate(R.layout.layout_section_item_row_t1, parent), getListener());
        }

        return super.onCreateViewHolder(parent, viewType);
    }

}
