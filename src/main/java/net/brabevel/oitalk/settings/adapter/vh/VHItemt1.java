/*
 * Binds a settings row made of a symbol view and a coloured label, and reports row taps to the
 * settings listener by adapter position.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.settings.adapter.OnSettingsRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class VHItemt1 extends BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener> {
    private View symbolView;
    private TextView labelView;

    public VHItemt1(@NonNull View itemView, OnSettingsRecyclerItemClickListener listener) {
        super(itemView, listener);
        symbolView = findViewById(R.id.v_symbol);
        labelView = findViewById(R.id.tv_label);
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
        if (symbolView != null) {
            // The item's resource id becomes the symbol's background. On Android an id of 0
            // removes the background.
            symbolView.setBackgroundResource(item.getResId());
        }

        if (labelView != null) {
            labelView.setText(item.getLabel());
            // A colour id of -1 falls back to color_text_type19, and any other value is resolved
            // as a colour resource. For example, -1 gives color_text_type19, while a real colour
            // id gives that colour.
            labelView.setTextColor(ContextCompat.getColor(getContext(), item.getColorId() != -1 ? item.getColorId() : R.color.color_text_type19));
        }
    }
}
