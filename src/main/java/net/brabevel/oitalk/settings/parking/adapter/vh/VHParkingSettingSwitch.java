/*
 * Binds one on/off parking setting row: the constructor finds the switch and description views and
 * sends switch clicks to the listener by adapter position, and onBind copies the label, checked
 * state, enabled flag and description from a ParkingSettingItem.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class VHParkingSettingSwitch extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private SwitchCompat switchView;
    private TextView descView;

    public VHParkingSettingSwitch(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        switchView = (SwitchCompat) findViewById(R.id.v_switch);
        descView = (TextView) findViewById(R.id.tv_desc);
        switchView.setOnClickListener(v -> onSwitchClicked(v));
    }

    private void onSwitchClicked(View v) {
        // Only the adapter position is reported, not the switch's new checked state; the next
        // onBind sets the switch back from the item's value.
        if (getListener() != null) getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        if (switchView != null) {
            switchView.setText(item.getLabel());
            // The value must be a non-null Boolean, since the cast unboxes it.
            switchView.setChecked((boolean) item.getValue());
            switchView.setEnabled(item.isEnabled());
        }

        if (descView != null) {
            descView.setText(item.getDesc());
        }
    }
}
