/*
 * Binds the label-and-value mileage row that view type 0 uses. The value is cast to String, so
 * items of this type must carry a String or null. A null value shows as empty text.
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

public class VHMileageItemT0 extends BaseViewHolder<MileageInfoItem, OnRecyclerItemClickListener> {
    private TextView labelView, valueView;

    public VHMileageItemT0(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        labelView = findViewById(R.id.tv_label);
        valueView = findViewById(R.id.tv_value);
    }

    @Override
    public void onBind(MileageInfoItem item, @NonNull List<Object> payloads) {
        String value = item.getValue() != null ? (String) item.getValue() : "";

        // The null checks let this holder work with a layout that lacks either view.
        if (labelView != null) {
            labelView.setText(item.getLabel());
        }

        if (valueView != null) {
            valueView.setText(value);
        }
    }
}
