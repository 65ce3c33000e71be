/*
 * Binds a single-message mileage row, the layout used for every non-zero item type, by showing the
 * item's value as text. The value is cast to String, so it must be a String or null; null shows as
 * an empty message.
 */
package net.brabevel.oitalk.settings.driver.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.driver.model.data.MileageInfoItem;

public class VHMileageItemT1 extends BaseViewHolder<MileageInfoItem, OnRecyclerItemClickListener> {
    private TextView messageView;

    public VHMileageItemT1(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        messageView = findViewById(R.id.tv_msg);
    }

    @Override
    public void onBind(MileageInfoItem item, @NonNull List<Object> payloads) {
        String value = item.getValue() != null ? (String) item.getValue() : "";

        if (messageView != null) {
            messageView.setText(value);
        }
    }
}
