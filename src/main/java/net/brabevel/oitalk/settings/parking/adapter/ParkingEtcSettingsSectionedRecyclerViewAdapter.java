/*
 * Wraps another BaseRecyclerViewAdapter to add section headers to the parking etc. settings list.
 * Only the header view type is created here, using a layout specific to this screen; every other
 * type is handed to the superclass.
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

public class ParkingEtcSettingsSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public ParkingEtcSettingsSectionedRecyclerViewAdapter(Context context,
                                                          BaseRecyclerViewAdapter adapter,
                                                          OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the section header view type
        if (viewType == -1) {
            // The header holder is the base class's VHSection, so only the layout differs from
            // other sectioned lists, and it receives this adapter's listener.
            return new SectionedRecyclerViewAdapter.VHSection(inflate(R.layout.layout_parking_etc_settings_list_sectioned,
                    parent), getListener());
        }

        return super.onCreateViewHolder(parent, viewType);
    }

}
