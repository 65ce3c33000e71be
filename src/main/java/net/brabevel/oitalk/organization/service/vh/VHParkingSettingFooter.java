/*
 * Footer row holder with no views of its own and an empty onBind. The footer layout therefore
 * shows exactly as inflated, whatever item is at its position, and taps on it never reach the
 * listener.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;

public class VHParkingSettingFooter extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    public VHParkingSettingFooter(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {

    }
}
