/*
 * Binds a settings row with a label, a value with a hint, and an optional chevron. A tap anywhere
 * on the row is sent to the listener with the adapter position. Each view lookup can give null,
 * and onBind checks each view before it uses it, so layouts without some of these views still
 * bind.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;

public class VHParkingSettingItem extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    private TextView labelText = null;
    private TextView valueText = null;
    private View nextIcon = null;

    public VHParkingSettingItem(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        labelText = findViewById(R.id.tv_label);
        valueText = findViewById(R.id.tv_value);
        nextIcon = findViewById(R.id.v_icon_next);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener() != null) {
                    getListener().onItemClicked(getAbsoluteAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        if(labelText != null) {
            // A negative colorId means no custom color and falls back to font_level1. For example,
            // -1 gives R.color.font_level1, while any id of 0 or more is passed on to
            // ContextCompat.getColor as a color resource.
            int colorId = item.getColorId() < 0 ? R.color.font_level1 : item.getColorId();
            labelText.setText(item.getLabel());
            labelText.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
        if(valueText != null) {
            // A non-null value must be a String, or the cast throws. Null becomes empty text, and
            // the TextView then shows the hint.
            valueText.setText(item.getValue() != null ? (String) item.getValue() : "");
            valueText.setHint(item.getHint());
        }
        if(nextIcon != null) {
            // GONE also frees the chevron's space on rows that lead nowhere.
            nextIcon.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);
        }
    }
}
