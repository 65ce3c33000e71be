/*
 * Binds a settings row like the plain label and value holder, plus a leading icon shown only for
 * the three car number ids. Taps are caught on the v_item_container view, not on the whole
 * itemView, so only that area reports the adapter position to the listener. Label color, value,
 * hint and chevron follow the same rules as in the plain holder.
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
import net.brabevel.oitalk.organization.service.data._ID;

public class VHParkingSettingItem1 extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {

    private View iconView = null;
    private TextView labelText = null;
    private TextView valueText = null;
    private View nextIcon = null;

    public VHParkingSettingItem1(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        iconView = findViewById(R.id.v_icon);
        labelText = findViewById(R.id.tv_label);
        valueText = findViewById(R.id.tv_value);
        nextIcon = findViewById(R.id.v_icon_next);

        // This lookup has no null check, so the layout must contain v_item_container, or
        // construction throws NullPointerException.
        findViewById(R.id.v_item_container).setOnClickListener(new View.OnClickListener() {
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
        if(iconView != null) {
            // INVISIBLE keeps the icon's space on the other rows, so labels stay lined up whether
            // or not the icon shows. Only CAR_NUM, EXTEND_CAR_NUM_1 and EXTEND_CAR_NUM_2 make it
            // visible.
            iconView.setVisibility((item.getId() == _ID.CAR_NUM
                    || item.getId() == _ID.EXTEND_CAR_NUM_1
                    || item.getId() == _ID.EXTEND_CAR_NUM_2) ? View.VISIBLE : View.INVISIBLE);
        }
        if(labelText != null) {
            // A negative colorId uses font_level1. For example, -1 gives R.color.font_level1, and
            // an id of 0 or more is used as a color resource.
            int colorId = item.getColorId() < 0 ? R.color.font_level1 : item.getColorId();
            labelText.setText(item.getLabel());
            labelText.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
        if(valueText != null) {
            // A non-null value must be a String. Null gives empty text so the hint can show.
            valueText.setText(item.getValue() != null ? (String) item.getValue() : "");
            valueText.setHint(item.getHint());
        }
        if(nextIcon != null) {
            nextIcon.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);
        }
    }
}
