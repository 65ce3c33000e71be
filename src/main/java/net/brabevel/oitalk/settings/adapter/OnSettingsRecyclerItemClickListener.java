/*
 * Extends the generic row-click listener with one callback for the point-shop row and one for a
 * chosen service type.
 */
package net.brabevel.oitalk.settings.adapter;

import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.ServiceType;

public interface OnSettingsRecyclerItemClickListener extends OnRecyclerItemClickListener {

    void onPointShopClicked();

    void onServiceItemClicked(ServiceType serviceType);
}
