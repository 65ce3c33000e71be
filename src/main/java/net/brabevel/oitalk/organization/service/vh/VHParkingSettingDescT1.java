/*
 * Shows the item's label in a tv_desc view, with the same binding as the other description holder
 * but its own class, so it can back a different view type. No click listener is set, so the row
 * never reports taps.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;

public class VHParkingSettingDescT1 extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    private TextView descText = null;

    public VHParkingSettingDescT1(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        descText = findViewById(R.id.tv_desc);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        // If the layout has no tv_desc view, the lookup gives null and this check skips binding.
        if(descText != null) {
            descText.setText(item.getLabel());
        }
    }
}
