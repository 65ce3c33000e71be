/*
 * Decorates a wrapped BaseRecyclerViewAdapter with section headers for the parking settings list.
 * Only view type -1 is handled here, by a VHSection inflated from this screen's sectioned header
 * layout. All other types go to the superclass.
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

public class ParkingSettingsSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public ParkingSettingsSectionedRecyclerViewAdapter(Context context,
                                                       BaseRecyclerViewAdapter adapter,
                                                       OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the section header view type
        if (viewType == -1) {
            // Because -1 is checked before delegating, any wrapped item that reports -1 would get
            // a header row instead of its own holder.
            return new SectionedRecyclerViewAdapter.VHSection(inflate(R.layout.layout_parking_settings_list_sectioned,
                    parent), getListener());
        }

        return super.onCreateViewHolder(parent, viewType);
    }

}
