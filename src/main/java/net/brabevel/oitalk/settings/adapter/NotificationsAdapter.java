/*
 * Shows NotificationItem entries in two layouts chosen by each item's type. Type 0 gives
 * VHNotificationItemT0 and any other value gives VHNotificationItemT1; both are bound to the
 * adapter's listener.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.vh.VHNotificationItemT0;
import net.brabevel.oitalk.settings.adapter.vh.VHNotificationItemT1;
import net.brabevel.oitalk.settings.model.data.NotificationItem;

public class NotificationsAdapter extends BaseRecyclerViewAdapter<NotificationItem, OnRecyclerItemClickListener, BaseViewHolder<NotificationItem, OnRecyclerItemClickListener>> {

    public NotificationsAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public @NonNull
    BaseViewHolder<NotificationItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A position with no item reports type 0 from getItemViewType, so it gets the T0 layout
        // here.
        if (viewType == 0) {
            return new VHNotificationItemT0(inflate(R.layout.layout_notification_list_item_row_t0, parent), getListener());
        }

        // Every non-zero type lands here, for example 1 or an unexpected 7.
        return new VHNotificationItemT1(inflate(R.layout.layout_notification_list_item_row_t1, parent), getListener());
    }

    @Override
    public int getItemViewType(int position) {
        NotificationItem item = getItem(position);
        // The item's type goes straight to onCreateViewHolder as the RecyclerView view type.
        return item != null ? item.getType() : 0;
    }
}
