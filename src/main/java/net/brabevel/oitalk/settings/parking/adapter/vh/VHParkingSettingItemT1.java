/*
 * Binds a parking setting row that puts a leading icon before the label, value, hint and
 * next-arrow layout. Clicks are taken from the inner container view rather than the whole row, and
 * they report the adapter position to the listener.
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

public class VHParkingSettingItemT1 extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private View iconView;
    private TextView labelView;
    private TextView valueView;
    private View moreIcon;

    public VHParkingSettingItemT1(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        iconView = findViewById(R.id.v_icon);
        labelView = findViewById(R.id.tv_label);
        valueView = findViewById(R.id.tv_value);
        moreIcon = findViewById(R.id.v_icon_next);

        findViewById(R.id.v_item_container).setOnClickListener(this::notifyItemClicked);
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        if (iconView != null) {
            // The leading icon shows only for the three car-number ids. For every other id it is
            // INVISIBLE rather than GONE, so it keeps its space and the labels stay aligned across
            // rows.
            int visibility = (item.getId() == ParkingSettingItem._ID.CAR_NUM ||
                              item.getId() == ParkingSettingItem._ID.EXTEND_CAR_NUM ||
                              item.getId() == ParkingSettingItem._ID.EXTEND_CAR_NUM_1) ? View.VISIBLE : View.INVISIBLE;
            iconView.setVisibility(visibility);
        }
        if (labelView != null) {
            // A negative color id falls back to the default text color; for example, -1 gives
            // color_text_type2.
            int color = (item.getColorId() < 0) ? R.color.color_text_type2 : item.getColorId();

            labelView.setText(item.getLabel());
            labelView.setTextColor(ContextCompat.getColor(getContext(), color));
        }
        if (valueView != null) {
            // A null value becomes empty text so the hint is shown; the cast requires a String.
            String text = (item.getValue() != null) ? (String)item.getValue() : "";
            valueView.setText(text);
            valueView.setHint(item.getHint());
        }
        if (moreIcon != null)
            moreIcon.setVisibility((item.isMore()) ? View.VISIBLE : View.GONE);
    }
}
