/*
 * Binds one service cell to an icon and a label, and reports taps to the listener by adapter
 * position. The icon is the view's background, set from the item's resource id.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.ServiceItem;

public class VHServiceItem extends BaseViewHolder<ServiceItem, OnRecyclerItemClickListener> {
    private View iconView;
    private TextView labelView;

    public VHServiceItem(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        iconView = findViewById(R.id.v_icon);
        labelView = findViewById(R.id.tv_label);

        itemView.setOnClickListener(v -> notifyItemClicked(v));
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        // With no listener the tap does nothing.
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(ServiceItem item, @NonNull List<Object> payloads) {
        // Neither view is null-checked, so the layout must contain v_icon and tv_label.
        iconView.setBackgroundResource(item.getResId());
        labelView.setText(item.getLabel());
    }
}
