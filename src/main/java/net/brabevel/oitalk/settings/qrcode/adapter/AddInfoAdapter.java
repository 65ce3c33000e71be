/*
 * Supplies the rows of the add-info list. Each item's own type picks its view type: type 0 gets a
 * row with a department image, and any other type, including a missing item, gets a plain row. The
 * constructor builds one centre-cropped Glide drawable request and hands it to every type-0
 * holder.
 */
package net.brabevel.oitalk.settings.qrcode.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.qrcode.adapter.vh.VHAddInfoItemT0;
import net.brabevel.oitalk.settings.qrcode.adapter.vh.VHAddInfoItemT1;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;

public class AddInfoAdapter extends BaseRecyclerViewAdapter<AddInfoItem, OnRecyclerItemClickListener, BaseViewHolder<AddInfoItem, OnRecyclerItemClickListener>> {
    /**
     * Built once per adapter and shared by all type-0 holders, which clone it before each load.
     */
    private GlideRequest<Drawable> drawableRequest = null;

    public AddInfoAdapter(Context context, OnRecyclerItemClickListener listener, GlideRequests glideRequests) {
        super(context, listener);
        drawableRequest = glideRequests.asDrawable().centerCrop();
    }

    @Override
    public int getItemViewType(int position) {
        AddInfoItem item = getItem(position);
        // A missing item yields -1, which is not 0, so onCreateViewHolder gives it the plain
        // VHAddInfoItemT1 row.
        return item != null ? item.getType() : -1;
    }

    @Override
    public BaseViewHolder<AddInfoItem, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 gets the image-capable holder and the shared Glide request.
        if (viewType == 0) {
            return new VHAddInfoItemT0(inflate(R.layout.layout_add_info_list_item_row_t0, parent), getListener(), drawableRequest);
        }
        return new VHAddInfoItemT1(inflate(R.layout.layout_add_info_list_item_row_t1, parent), getListener());
    }
}
