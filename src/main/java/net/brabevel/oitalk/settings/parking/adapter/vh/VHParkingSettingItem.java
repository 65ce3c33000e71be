/*
 * Binds a general parking setting row: a label colored by the item's color id, a value with hint
 * text, and an optional next-arrow icon. Row clicks report the adapter position to the listener.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class VHParkingSettingItem extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;
    private View moreIcon;

    public VHParkingSettingItem(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        labelView = findViewById(R.id.tv_label);
        valueView = findViewById(R.id.tv_value);
        moreIcon = findViewById(R.id.v_icon_next);

        itemView.setOnClickListener(this::notifyItemClicked);
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        if (labelView != null) {
            // A negative color id means no color was chosen and selects the default text color.
            // Any other value must be a color resource id. Example: -1 gives color_text_type2.
            int color = (item.getColorId() < 0) ? R.color.color_text_type2 : item.getColorId();

            labelView.setText(item.getLabel());
            labelView.setTextColor(ContextCompat.getColor(getContext(), color));
        }
        if (valueView != null) {
            // A null value becomes empty text, so the TextView shows the item's hint in its place.
            String text = (item.getValue() != null) ? (String)item.getValue() : "";
            valueView.setText(text);
            valueView.setHint(item.getHint());
        }
        if (moreIcon != null)
            moreIcon.setVisibility((item.isMore()) ? View.VISIBLE : View.GONE);
    }
}
