/*
 * Builds the main settings list, where each SettingItem's type picks both the view type and the
 * row holder. Type 1 is the profile row, 2 and 3 share one layout, 4 is the point row, 5 is the
 * service row, and any other value gets the plain item row. Holders receive an
 * OnSettingsRecyclerItemClickListener, so point-shop and service clicks can reach the screen. Only
 * the profile row is given the shared center-cropped image request. Ids come from the item, or are
 * -1 when there is no item.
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
import net.brabevel.oitalk.settings.adapter.vh.VHItem;
import net.brabevel.oitalk.settings.adapter.vh.VHItemt1;
import net.brabevel.oitalk.settings.adapter.vh.VHPointItem;
import net.brabevel.oitalk.settings.adapter.vh.VHProfile;
import net.brabevel.oitalk.settings.adapter.vh.VHService;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class SettingsAdapter extends BaseRecyclerViewAdapter<SettingItem, OnSettingsRecyclerItemClickListener, BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener>> {

    /**
     * Built once from the caller's request manager and reused by every profile row the adapter
     * creates.
     */
    private GlideRequest<Drawable> imageRequest;

    public SettingsAdapter(@NonNull Context context, @NonNull OnSettingsRecyclerItemClickListener listener, GlideRequests glideRequests) {
        super(context, listener);

        imageRequest = glideRequests.asDrawable()
                .centerCrop();
    }

    @Override
    public @NonNull
    BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new VHProfile(inflate(R.layout.layout_settings_profile_item_row, parent), getListener(), imageRequest);
        } else if (2 == viewType || 3 == viewType) {
            return new VHItemt1(inflate(R.layout.layout_settings_item_row_t1, parent), getListener());
        } else if (4 == viewType) {
            return new VHPointItem(inflate(R.layout.layout_settings_point_item_row, parent), getListener());
        } else if (5 == viewType) {
            return new VHService(inflate(R.layout.layout_settings_service_item_row, parent), getListener());
        } // other types
        // This covers type 0, which getItemViewType reports for positions without an item, and any
        // unmapped value such as 6.
        return new VHItem(inflate(R.layout.layout_settings_item_row, parent), getListener());
    }

    @Override
    public long getItemId(int position) {
        SettingItem item = getItem(position);
        return item != null ? item.getItemId() : -1L;
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = getItem(position);
        return item != null ? item.getType() : 0;
    }
}
