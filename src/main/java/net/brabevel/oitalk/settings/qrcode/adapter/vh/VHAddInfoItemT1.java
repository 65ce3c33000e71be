/*
 * Holder for every view type other than 0; it binds nothing, so its row shows its layout as
 * inflated and gets no click listener here.
 */
package net.brabevel.oitalk.settings.qrcode.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;

public class VHAddInfoItemT1 extends BaseViewHolder<AddInfoItem, OnRecyclerItemClickListener> {

    public VHAddInfoItemT1(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void onBind(AddInfoItem item, @NonNull List<Object> payloads) {
    }
}
