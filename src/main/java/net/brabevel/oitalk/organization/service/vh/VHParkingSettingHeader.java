/*
 * Shows the item's value as the phone number text in a header row. No click listener is set, so
 * the header only displays data and sends no taps.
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

public class VHParkingSettingHeader extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    private TextView phoneNumberText = null;

    public VHParkingSettingHeader(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        phoneNumberText = findViewById(R.id.tv_phone_number);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        // If the layout has no tv_phone_number view, the lookup gives null and this check skips
        // binding.
        if(phoneNumberText != null) {
            // The value must be a String or null. Null passes the cast, and any other type throws
            // ClassCastException.
            phoneNumberText.setText((String) item.getValue());
        }
    }
}
