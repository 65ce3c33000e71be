/*
 * Binds the points row of the settings list to a label and a value text. Unlike the other rows, a
 * tap reports no position and calls the listener's point-shop callback instead.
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

public class VHPointItem extends BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;

    public VHPointItem(@NonNull View itemView, OnSettingsRecyclerItemClickListener listener) {
        super(itemView, listener);

        labelView = findViewById(R.id.tv_label);
        valueView = findViewById(R.id.tv_value);
        View.OnClickListener clickListener = v -> notifyPointShopClicked(v);

        itemView.setOnClickListener(clickListener);
    }

    private void notifyPointShopClicked(View v) {
        if (getListener() == null) {
            return;
        }

        // No adapter position is passed, so the callback receives nothing that identifies the row.
        getListener().onPointShopClicked();
    }

    @Override
    public void onBind(SettingItem item, @NonNull List<Object> payloads) {
        if (labelView != null) {
            labelView.setText(item.getLabel());
        }

        // A null value shows as empty text, clearing anything left by an earlier bind. A non-null
        // value must be a String.
        String valueText = "";
        if (item.getValue() != null) {
            valueText = (String) item.getValue();
        }

        if (valueView != null) {
            valueView.setText(valueText);
        }
    }
}
