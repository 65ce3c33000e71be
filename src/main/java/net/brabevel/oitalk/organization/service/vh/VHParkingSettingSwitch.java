/*
 * Binds a row made of a single switch whose text is the item's label, whose checked state comes
 * from the item's Boolean value, and whose enabled state comes from the item. Taps on the switch
 * go to the listener with the adapter position. The holder uses a click listener instead of a
 * checked-change listener, so the setChecked call in onBind never sends a callback.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;

public class VHParkingSettingSwitch extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    private SwitchCompat switchView = null;

    public VHParkingSettingSwitch(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        switchView = findViewById(R.id.v_switch);
        // CompoundButton switches its own state before it calls click listeners, so the listener
        // already sees the new checked state. Setting it back is left to whoever rebinds the item.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener() != null) {
                    getListener().onItemClicked(getAbsoluteAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        CompoundButton switchButton = switchView;
        if(switchButton != null) {
            switchButton.setText(item.getLabel());
            // The value must be a non-null Boolean. Null fails when it is unboxed, and any other
            // type throws ClassCastException.
            switchView.setChecked((Boolean) item.getValue());
            // A disabled switch takes no clicks, so onItemClicked is not called for this row.
            switchView.setEnabled(item.isEnabled());
        }
    }
}
