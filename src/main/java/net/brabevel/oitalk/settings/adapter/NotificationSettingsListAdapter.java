/*
 * Shows Group items as notification-settings rows. Each row is a VHNotificationSettingsListItem
 * that receives the click listener and one shared image request. The Glide request manager is
 * passed in by the caller instead of being taken from the context. Row ids come from each group,
 * or are -1 when no item is found.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.settings.adapter.vh.VHNotificationSettingsListItem;

public class NotificationSettingsListAdapter extends BaseRecyclerViewAdapter<Group, OnRecyclerItemClickListener, BaseViewHolder<Group, OnRecyclerItemClickListener>> {

    private GlideRequest<Drawable> imageRequest;

    public NotificationSettingsListAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener, GlideRequests glideRequests) {
        super(context, listener);
        // fitCenter scales images to fit inside the view without cropping, unlike the center-crop
        // requests in BlockedFriendsAdapter and SettingsAdapter.
        imageRequest = glideRequests.asDrawable().fitCenter();
    }

    @Override
    public @NonNull
    BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHNotificationSettingsListItem(inflate(R.layout.layout_notification_settings_list_item_row, parent), getListener(), imageRequest);
    }

    @Override
    public long getItemId(int position) {
        Group item = getItem(position);
        return item != null ? item.getItemId() : -1L;
    }
}
