/*
 * Shows a list of Group entries as parking rows, each a VHParking holder sharing one
 * center-cropped Glide drawable request. Replacing the list goes through a diff rather than a full
 * reset. setItems snapshots the current items, builds a GroupItemDiffCallback from the old and new
 * lists, and passes the new list and the callback to updateItems.
 */
package net.brabevel.oitalk.settings.parking.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.GroupItemDiffCallback;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHParking;

public class ParkingListAdapter extends BaseRecyclerViewAdapter<Group, OnRecyclerItemClickListener, BaseViewHolder<Group, OnRecyclerItemClickListener>> {

    private GlideRequest<Drawable> drawableRequest;

    public ParkingListAdapter(Context context, OnRecyclerItemClickListener listener,
                              GlideRequests glideRequests) {
        super(context, listener);
        drawableRequest = glideRequests.asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        Group item = getItem(position);
        // A missing item reports RecyclerView.NO_ID, the value RecyclerView uses to mean no id,
        // rather than falling back to a superclass id.
        return item != null ? item.getItemId() : RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public BaseViewHolder<Group, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHParking(inflate(R.layout.layout_parking_list_item_row, parent), getListener(),
                drawableRequest);
    }

    @Override
    public void setItems(List<Group> items) {
        // Copying first keeps the diff's old list fixed even if updateItems changes the adapter's
        // backing list in place.
        List<Group> oldItems = new ArrayList<>(getItems());
        DiffUtil.Callback diffCallback = new GroupItemDiffCallback(oldItems, items);

        updateItems(items, diffCallback);
    }

}
