/*
 * Row adapter for the settings list that picks one of three row layouts from each item's own type.
 * getItemViewType returns the item's type. onCreateViewHolder maps type 0 to
 * VHParkingEtcSettingItemT0 with the shared Glide request manager, type 1 to
 * VHParkingEtcSettingItemT1, and every other value to VHParkingEtcSettingItemT2.
 */
package net.brabevel.oitalk.organization.service;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;
import net.brabevel.oitalk.organization.service.vh.VHParkingEtcSettingItemT0;
import net.brabevel.oitalk.organization.service.vh.VHParkingEtcSettingItemT1;
import net.brabevel.oitalk.organization.service.vh.VHParkingEtcSettingItemT2;

public class ParkingEtcSettingsAdapter extends BaseRecyclerViewAdapter<ParkingEtcSettingItem, OnRecyclerItemClickListener, BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener>> {

    /**
     * Glide request manager, passed only to type-0 holders.
     */
    private RequestManager requestManager;

    public ParkingEtcSettingsAdapter (Context context, OnRecyclerItemClickListener listener, RequestManager requestManager){
        super(context, listener);

        this.requestManager  = requestManager;
    }

    @Override
    public int getItemViewType(int position) {
        ParkingEtcSettingItem item = getItem(position);
        // A null item falls back to the base view type instead of failing.
        return item != null ? item.getType() : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default case is written first but still catches only types other than 0 and 1; for
        // example, type 2 and type 7 both get a T2 row.
        switch(viewType){
            default: {
                VHParkingEtcSettingItemT2 holder = new VHParkingEtcSettingItemT2(inflate(R.layout.layout_parking_etc_setting_list_item_row_t2, parent), getListener());
                return holder;
            }

            case 0: {
                VHParkingEtcSettingItemT0 holder = new VHParkingEtcSettingItemT0(inflate(R.layout.layout_parking_etc_setting_list_item_row_t0, parent), getListener(), requestManager);
                return holder;
            }

            case 1: {
                VHParkingEtcSettingItemT1 holder = new VHParkingEtcSettingItemT1(inflate(R.layout.layout_parking_etc_setting_list_item_row_t1, parent), getListener());
                return holder;
            }
        }
    }
}
