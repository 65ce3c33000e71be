/*
 * Shows a nested grid of service shortcuts as one row of the settings list. The row's root view is
 * itself a RecyclerView, fed the item's ServiceItem list through a ServiceItemAdapter. A selection
 * in the grid is turned from an index into a ServiceItem and forwarded to the settings listener as
 * that item's type.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.settings.adapter.OnSettingsRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.ServiceItemAdapter;
import net.brabevel.oitalk.settings.model.data.ServiceItem;
import net.brabevel.oitalk.settings.model.data.SettingItem;

public class VHService extends BaseViewHolder<SettingItem, OnSettingsRecyclerItemClickListener> {
    private RecyclerView recyclerView;
    private ServiceItemAdapter serviceAdapter;

    public VHService(@NonNull View itemView, OnSettingsRecyclerItemClickListener listener) {
        super(itemView, listener);

        recyclerView = (RecyclerView) itemView;
        // The grid has three columns. Nested scrolling is off, so the outer list handles
        // scrolling. Fixed size tells RecyclerView its own size does not depend on the adapter's
        // contents.
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // Turning off change animations stops changed cells from cross-fading. The cast assumes
        // the animator is a SimpleItemAnimator, which RecyclerView's default is.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        serviceAdapter = new ServiceItemAdapter(getContext(), index -> onServiceItemSelected(index));

        recyclerView.setAdapter(serviceAdapter);
    }

    private void onServiceItemSelected(int index) {
        ServiceItem item = serviceAdapter.getItem(index);
        // An index with no item is ignored before the listener is checked.
        if (item == null) {
            return;
        }

        if (getListener() == null) {
            return;
        }

        getListener().onServiceItemClicked(item.getType());
    }

    @Override
    public void onBind(SettingItem item, @NonNull List<Object> payloads) {
        if (serviceAdapter != null) {
            // The value is cast unchecked to ArrayList<ServiceItem>, and a null value is passed to
            // setItems as null.
            serviceAdapter.setItems((item.getValue() != null) ? (ArrayList<ServiceItem>) item.getValue() : null);
        }
    }
}
