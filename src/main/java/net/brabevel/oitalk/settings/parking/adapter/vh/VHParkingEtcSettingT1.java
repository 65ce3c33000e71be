/*
 * Binds a label and value row of the extra parking settings: a colored label, a String value, and
 * an optional next-arrow icon. Each view is null-checked, so binding skips any view that is
 * missing. Row clicks report the adapter position, but the row is disabled for two item ids.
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
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;

public class VHParkingEtcSettingT1 extends BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;
    private View moreIcon;

    public VHParkingEtcSettingT1(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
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
    public void onBind(ParkingEtcSettingItem item, @NonNull List<Object> payloads) {
        if (labelView != null) {
            // getColorId is passed straight to getColor, so it must be a valid color resource id;
            // this row has no fallback for a negative value.
            labelView.setTextColor(ContextCompat.getColor(getContext(),item.getColorId()));
            labelView.setText((item.getLabel() != null) ? item.getLabel() : "");
        }
        if (valueView != null) {
            String text = (item.getValue() != null) ? (String)item.getValue() : "";
            valueView.setText(text);
        }
        if (moreIcon != null)
            moreIcon.setVisibility((item.isMore()) ? View.VISIBLE : View.GONE);

        // DEPT and ETC0 rows are disabled, so a touch does not fire their click listener. Every
        // other id re-enables the row, which matters because recycled holders keep their last
        // enabled state.
        itemView.setEnabled(item.getId() != ParkingEtcSettingItem._ID.DEPT && item.getId() != ParkingEtcSettingItem._ID.ETC0);
    }
}
