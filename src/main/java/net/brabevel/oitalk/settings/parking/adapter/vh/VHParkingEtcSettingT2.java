/*
 * Shows the String value of a ParkingEtcSettingItem as one line of text, or an empty string when
 * the value is null. No click listener is attached, so this row never reports clicks.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;

public class VHParkingEtcSettingT2 extends BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> {
    private TextView dtView;

    public VHParkingEtcSettingT2(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        dtView = findViewById(R.id.tv_dt);
    }

    @Override
    public void onBind(ParkingEtcSettingItem item, @NonNull List<Object> payloads) {
        if (dtView != null) {
            // The cast requires a String; any other value type throws ClassCastException.
            String text = (item.getValue() != null) ? (String)item.getValue() : "";
            dtView.setText(text);
        }
    }
}
