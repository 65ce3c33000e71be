/*
 * Builds the parking settings screen from ParkingSettingItem rows, each naming its own layout
 * through getType(). getItemViewType passes that number to RecyclerView, and onCreateViewHolder
 * turns it into one of eight holders. Adding a row kind means choosing a new number and adding a
 * matching case here. There is no image loading, so unlike the sibling adapters this one takes no
 * Glide requests.
 */
package net.brabevel.oitalk.settings.parking.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingAgree;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingDesc;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingFooter;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingHeader;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingItem;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingItemT1;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingSMS;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParkingSettingSwitch;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class ParkingSettingsAdapter extends BaseRecyclerViewAdapter<ParkingSettingItem, OnRecyclerItemClickListener, BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener>> {

    public ParkingSettingsAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        ParkingSettingItem item = getItem(position);
        // A null item is treated as type 1, the plain item row, rather than deferring to the
        // superclass.
        return item != null ? item.getType() : 1;
    }

    @NonNull
    @Override
    public BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Numbers 0 to 6 each have a fixed holder and layout, but the layout suffixes do not
        // follow the type numbers; for example, type 2 uses row_t6 and type 3 uses row_t2.
        switch (viewType) {
            case 0:
                return new VHParkingSettingHeader(inflate(R.layout.layout_parking_settings_list_item_row_t0, parent),
                        getListener());
            case 1:
                return new VHParkingSettingItem(inflate(R.layout.layout_parking_settings_list_item_row_t1, parent),
                        getListener());
            case 2:
                return new VHParkingSettingItemT1(inflate(R.layout.layout_parking_settings_list_item_row_t6, parent),
                        getListener());
            case 3:
                return new VHParkingSettingSwitch(inflate(R.layout.layout_parking_settings_list_item_row_t2, parent),
                        getListener());
            case 4:
                return new VHParkingSettingDesc(inflate(R.layout.layout_parking_settings_list_item_row_t3, parent),
                        getListener());
            case 5:
                return new VHParkingSettingAgree(inflate(R.layout.layout_parking_settings_list_item_row_t4, parent),
                        getListener());
            case 6:
                return new VHParkingSettingSMS(inflate(R.layout.layout_parking_settings_list_item_row_sms, parent),
                        getListener());
            // Every other number, such as 7 or -1, becomes the footer row, so the footer has no
            // reserved type of its own.
            default:
                return new VHParkingSettingFooter(inflate(R.layout.layout_parking_settings_list_item_row_t5, parent),
                        getListener());
        }
    }

}
