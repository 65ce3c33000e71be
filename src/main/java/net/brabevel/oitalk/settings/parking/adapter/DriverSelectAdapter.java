/*
 * Backs a RecyclerView list of Driver items, each drawn as a VHDriverSelect row. One
 * center-cropped Glide drawable request is built in the constructor and handed to every holder the
 * adapter creates. Item ids come from the Driver itself, so rows are identified by their data
 * rather than by their position.
 */
package net.brabevel.oitalk.settings.parking.adapter;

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
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.settings.parking.adapter.vh.VHDriverSelect;

public class DriverSelectAdapter extends BaseRecyclerViewAdapter<Driver, OnRecyclerItemClickListener, BaseViewHolder<Driver, OnRecyclerItemClickListener>> {

    private GlideRequest<Drawable> drawableRequest;

    public DriverSelectAdapter(Context context, OnRecyclerItemClickListener listener,
                               GlideRequests glideRequests) {
        super(context, listener);
        // asDrawable().centerCrop() fixes the decode type and scaling once; onCreateViewHolder
        // passes this same request object to each new holder.
        drawableRequest = glideRequests.asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        Driver item = getItem(position);
        // A null item at the position falls back to the superclass id instead of failing on
        // item.getItemId().
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @NonNull
    @Override
    public BaseViewHolder<Driver, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         return new VHDriverSelect(inflate(R.layout.layout_driver_select_list_item_row, parent),
                getListener(), drawableRequest);
    }

}
