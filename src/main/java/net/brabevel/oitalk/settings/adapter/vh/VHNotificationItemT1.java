/*
 * Binds a notification settings row with a label and a value text, and reports taps on the row to
 * the listener by adapter position.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.NotificationItem;

public class VHNotificationItemT1 extends BaseViewHolder<NotificationItem, OnRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;

    public VHNotificationItemT1(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        labelView = findViewById(R.id.tv_label);
        // Both views are optional, and onBind null-checks each before use.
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
    public void onBind(NotificationItem item, @NonNull List<Object> payloads) {
        if(labelView != null) {
            labelView.setText(item.getLabel());
        }

        if (valueView != null) {
            // The value must be a String or null. Unlike VHItem there is no fallback to "", so
            // null goes straight to setText, which TextView shows as empty.
            valueView.setText((String) item.getValue());
        }
    }
}
