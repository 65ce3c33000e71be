/*
 * Binds a friend-management menu row to its label, and reports taps on the row to the listener by
 * adapter position. With no listener the tap does nothing.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.ManageFriendsItem;

public class VHManageFriend extends BaseViewHolder<ManageFriendsItem, OnRecyclerItemClickListener> {
    private TextView labelView;

    public VHManageFriend(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        labelView = findViewById(R.id.tv_label);
        itemView.setOnClickListener(v -> notifyItemClicked(v));
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(ManageFriendsItem item, @NonNull List<Object> payloads) {
        // Unlike the other holders here, there is no null check, so the layout must contain
        // tv_label or binding throws.
        labelView.setText(item.getLabel());
    }
}
