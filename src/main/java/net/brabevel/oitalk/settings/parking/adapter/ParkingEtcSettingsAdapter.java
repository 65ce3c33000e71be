/*
 * Backs a settings list of ParkingEtcSettingItem rows that come in several layouts.
 * getItemViewType reads each item's own type number, and onCreateViewHolder maps that number to a
 * holder. Type 0 gets a row that also receives the shared center-cropped Glide request, type 1
 * gets a plain row, and every other number gets a third row kind. The Glide request is built once,
 * in the constructor.
 */
package net.brabevel.oitalk.settings.parking.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingEtcSettingT0;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingEtcSettingT1;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingEtcSettingT2;
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;

public class ParkingEtcSettingsAdapter extends BaseRecyclerViewAdapter<ParkingEtcSettingItem, OnRecyclerItemClickListener, BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener>> {

    private GlideRequest<Drawable> drawableRequest;

    public ParkingEtcSettingsAdapter(Context context, OnRecyclerItemClickListener listener,
                                     GlideRequests glideRequests) {
        super(context, listener);
        drawableRequest = glideRequests.asDrawable()
                .centerCrop();
    }

    @Override
    public int getItemViewType(int position) {
        ParkingEtcSettingItem item = getItem(position);
        // A null item falls back to the superclass view type, which then goes through the same
        // switch in onCreateViewHolder.
        return item != null ? item.getType() : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new VHParkingEtcSettingT0(inflate(R.layout.layout_profile_list_item_row_t0, parent),
                        getListener(), drawableRequest);
            case 1:
                return new VHParkingEtcSettingT1(inflate(R.layout.layout_parking_settings_list_item_row_t1, parent),
                        getListener());
            // Any type other than 0 or 1, including negative or unknown numbers, lands here, so a
            // new item type without its own case shows this row.
            default:
                return new VHParkingEtcSettingT2(inflate(R.layout.layout_parking_settings_list_item_row_t4, parent),
                        getListener());
        }
    }

}
