/*
 * Shows the label of a ParkingSettingItem as description text. No click listener is attached and
 * nothing else is read from the item.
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

public class VHParkingSettingDesc extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private TextView descView;

    public VHParkingSettingDesc(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        descView = findViewById(R.id.tv_desc);
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        // The null check lets binding go on when the description view is absent. The label is set
        // as it is, with no empty-string fallback.
        if (descView != null)
            descView.setText(item.getLabel());
    }
}
