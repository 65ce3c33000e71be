/*
 * Shows the String value of a ParkingSettingItem in the date text view, or an empty string when
 * the value is null. No click listener is attached, so the row is display-only.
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

public class VHParkingSettingAgree extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private TextView dateView;

    public VHParkingSettingAgree(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        dateView = findViewById(R.id.tv_date);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        if (dateView != null) {
            // Setting an empty string for a null value clears the date left behind by the item a
            // recycled holder showed before; the cast requires a String.
            String text = (item.getValue() != null) ? (String)item.getValue() : "";
            dateView.setText(text);
        }
    }
}
