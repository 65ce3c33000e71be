/*
 * Sectioned wrapper for the settings list that supplies its own header row. View type -1 is
 * inflated from layout_section_item_row_t1 as a VHSection, and any other type is left to
 * SectionedRecyclerViewAdapter.
 */
package net.brabevel.oitalk.organization.service;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class ParkingEtcSettingsSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public ParkingEtcSettingsSectionedRecyclerViewAdapter(Context context, @NonNull BaseRecyclerViewAdapter adapter, OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the view type this class treats as a section header; adding another case here
        // would take that type away from the superclass.
        switch(viewType){
            case -1:
                VHSection holder = new VHSection(inflate(R.layout.layout_section_item_row_t1, parent), getListener());
                return holder;
        }

        return super.onCreateViewHolder(parent, viewType);
    }
}
