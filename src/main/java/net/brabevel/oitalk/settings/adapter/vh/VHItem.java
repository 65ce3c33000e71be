/*
 * Binds a generic settings row with a label and a value text, and reports a tap anywhere on the
 * row to the settings listener by adapter position.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.settings.adapter.OnSettingsRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class VHItem extends BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;

    public VHItem(@NonNull View itemView, OnSettingsRecyclerItemClickListener listener) {
        super(itemView, listener);

        labelView = findViewById(R.id.tv_label);
        valueView = findViewById(R.id.tv_value);
        View.OnClickListener clickListener = v -> notifyItemClicked(v);

        itemView.setOnClickListener(clickListener);
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(SettingItem item, @NonNull List<Object> payloads) {
        // Each view is null-checked, so a layout missing tv_label or tv_value still binds.
        if (labelView != null) {
            labelView.setText(item.getLabel());
        }

        // Starting from "" means a null value clears text that a recycled holder showed for an
        // earlier row. A non-null value must be a String, or the cast throws.
        String valueText = "";
        if (item.getValue() != null) {
            valueText = (String) item.getValue();
        }

        if (valueView != null) {
            valueView.setText(valueText);
        }
    }
}
