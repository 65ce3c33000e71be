/*
 * Picks a view holder and row layout for parking-setting list items based on each item's type.
 * getItemViewType returns the item's own type, so onCreateViewHolder can map that type to a holder
 * class. Each holder gets the listener passed to the constructor, taken through getListener.
 */
package net.brabevel.oitalk.organization.service;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingDesc;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingDescT1;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingFooter;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingHeader;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingItem;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingItem1;
import net.brabevel.oitalk.organization.service.vh.VHParkingSettingSwitch;

public class PCSAdapter extends BaseRecyclerViewAdapter<ParkingSettingItem, OnRecyclerItemClickListener, BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener>> {

    public PCSAdapter(Context context, OnRecyclerItemClickListener onRecyclerItemClickListener) {
        super(context, onRecyclerItemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item falls back to the base class's view type, which then goes through the same
        // switch.
        BaseItem item = getItem(position);
        return (item != null) ? item.getType() : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 to 5 each map to one holder and layout; for example, type 2 uses
        // VHParkingSettingItem1 with the t6 layout. Any other type, including unknown ones, gets
        // the footer holder with the t5 layout.
        switch (viewType) {
            case 0:
                return new VHParkingSettingHeader(inflate(R.layout.layout_parking_settings_list_item_row_t0, parent), getListener());

            case 1:
                return new VHParkingSettingItem(inflate(R.layout.layout_parking_settings_list_item_row_t1, parent), getListener());

            case 3:
                return new VHParkingSettingSwitch(inflate(R.layout.layout_parking_settings_list_item_row_t2, parent), getListener());

            case 4:
                return new VHParkingSettingDesc(inflate(R.layout.layout_parking_settings_list_item_row_t3, parent), getListener());

            case 5:
                return new VHParkingSettingDescT1(inflate(R.layout.layout_parking_settings_list_item_row_t4, parent), getListener());

            case 2:
                return new VHParkingSettingItem1(inflate(R.layout.layout_parking_settings_list_item_row_t6, parent), getListener());

            default:
                return new VHParkingSettingFooter(inflate(R.layout.layout_parking_settings_list_item_row_t5, parent), getListener());
        }
    }
}
