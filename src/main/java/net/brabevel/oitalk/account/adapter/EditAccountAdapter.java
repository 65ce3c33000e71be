/*
 * Builds the rows of the edit-account list, where each AccItem's type picks one of four row
 * layouts and view holders. All four share the listener given at construction. Holders for types 0
 * to 2 also get one Glide drawable request set to center-crop, and the profile row clones it
 * before each load.
 */
package net.brabevel.oitalk.account.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.vh.VHAccItemRow0;
import net.brabevel.oitalk.account.adapter.vh.VHAccItemRow1;
import net.brabevel.oitalk.account.adapter.vh.VHAccItemRow2;
import net.brabevel.oitalk.account.adapter.vh.VHAccItemRow3;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;

public class EditAccountAdapter extends BaseRecyclerViewAdapter<AccItem, OnEditAccountRecyclerItemClickListener, BaseViewHolder<AccItem, OnEditAccountRecyclerItemClickListener>> {
    /**
     * Base image request, built once in the constructor and passed to the holders for row types 0
     * to 2.
     */
    private GlideRequest<Drawable> imageRequest;

    public EditAccountAdapter(Context context,
                              @NonNull OnEditAccountRecyclerItemClickListener listener,
                              GlideRequests glide) {
        super(context, listener);
        // Center-crop is set once here, so every clone taken from this request keeps the crop.
        imageRequest = glide.asDrawable().centerCrop();
    }

    @Override
    public int getItemViewType(int position) {
        AccItem data = getItem(position);
        // The item's own type is used as the view type, so AccItem.getType() values must match the
        // switch cases below; a missing item gives -1.
        return data != null ? data.getType() : -1;
    }

    @Override
    public BaseViewHolder<AccItem, OnEditAccountRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case pairs a row layout with its holder; type 3 gets no image request because
        // VHAccItemRow3 loads no images.
        switch (viewType) {
            case 0:
                return new VHAccItemRow0(inflate(R.layout.layout_edit_account_item_row0, parent), getListener(), imageRequest);
            case 1:
                return new VHAccItemRow1(inflate(R.layout.layout_edit_account_item_row1, parent), getListener(), imageRequest);
            case 2:
                return new VHAccItemRow2(inflate(R.layout.layout_edit_account_item_row2, parent), getListener(), imageRequest);
            case 3:
                return new VHAccItemRow3(inflate(R.layout.layout_edit_account_item_row3, parent), getListener());
        }
        return null;
    }
}
