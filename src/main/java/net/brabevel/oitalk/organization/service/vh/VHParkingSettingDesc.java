/*
 * Shows the item's label as description text. The view is looked up through the base class's
 * findViewById. No click listener is set, so the row only displays text and sends no taps.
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

public class VHParkingSettingDesc extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    private TextView descText = null;

    public VHParkingSettingDesc(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        descText = findViewById(R.id.tv_desc);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        // If the inflated layout has no tv_desc view, the lookup gives null and binding does
        // nothing instead of throwing.
        if(descText != null) {
            descText.setText(item.getLabel());
        }
    }
}
