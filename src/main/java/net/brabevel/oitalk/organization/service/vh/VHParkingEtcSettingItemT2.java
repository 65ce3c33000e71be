/*
 * Shows an item's String value in a single date text view. The holder sets no click listener, so
 * these rows send no taps to the listener.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;

public class VHParkingEtcSettingItemT2 extends BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> {

    private TextView dateText;

    public VHParkingEtcSettingItemT2(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        dateText = itemView.findViewById(R.id.tv_date);
    }

    @Override
    public void onBind(ParkingEtcSettingItem item, @NonNull List<Object> payloads) {
        // A null value or one that is not a String gives empty text, which also clears a date left
        // over from a recycled row.
        String date = item.getValue() instanceof String ? (String) item.getValue() : "";

        dateText.setText(date);
    }
}
