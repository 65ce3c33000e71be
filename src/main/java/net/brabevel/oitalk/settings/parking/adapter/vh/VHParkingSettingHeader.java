/*
 * Shows the String value of a ParkingSettingItem as the phone number in the parking settings
 * header. No click listener is attached.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class VHParkingSettingHeader extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private TextView phoneNumberView;

    public VHParkingSettingHeader(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        phoneNumberView = findViewById(R.id.tv_phone_number);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        // Here the value is not defaulted to an empty string; the cast requires it to be a String
        // or null.
        if (phoneNumberView != null)
            phoneNumberView.setText((String)item.getValue());
    }
}
