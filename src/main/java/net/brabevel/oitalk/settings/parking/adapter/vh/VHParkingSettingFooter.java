/*
 * Footer row of the parking settings list: it binds nothing and attaches no click listener. Its
 * layout is shown exactly as inflated, and the item's content is ignored.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class VHParkingSettingFooter extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    public VHParkingSettingFooter(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
    }
}
