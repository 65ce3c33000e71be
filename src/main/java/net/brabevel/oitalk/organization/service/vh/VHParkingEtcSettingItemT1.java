/*
 * Binds a label and value row with an optional chevron and an optional label color. A tap anywhere
 * on the row is sent to the listener with the adapter position. The label's layout colors are
 * saved at construction, so a recycled row can go back to them when its new item asks for no
 * color.
 */
package net.brabevel.oitalk.organization.service.vh;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;

public class VHParkingEtcSettingItemT1 extends BaseViewHolder<ParkingEtcSettingItem, OnRecyclerItemClickListener> {

    private TextView labelText;
    private TextView valueText;
    private View nextIcon;
    /**
     * Holds the label's full ColorStateList from the layout. onBind uses it to undo a custom color
     * left over from an earlier item.
     */
    private ColorStateList defaultLabelColors;

    public VHParkingEtcSettingItemT1(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        labelText = itemView.findViewById(R.id.tv_label);
        // The colors must be read here, before any onBind call has changed the label color.
        defaultLabelColors = labelText.getTextColors();
        valueText = itemView.findViewById(R.id.tv_value);
        nextIcon = itemView.findViewById(R.id.v_next_icon);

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
    public void onBind(ParkingEtcSettingItem item, @NonNull List<Object> payloads) {
        // A null value or one that is not a String shows as empty text. This also clears text left
        // over from a recycled row.
        String value = item.getValue() instanceof String ? (String) item.getValue() : "";

        labelText.setText(item.getLabel() != null ? item.getLabel() : "");
        // A color of -1 means no override, so the label shows its default layout color.
        // Any other value must be a color resource id.
        if(item.getColor() != -1) {
            labelText.setTextColor(ContextCompat.getColor(getContext(), item.getColor()));
        } else {
            // Without this reset, a recycled holder would keep the custom color of the item it
            // showed before.
            labelText.setTextColor(defaultLabelColors);
        }
        valueText.setText(value);
        // GONE also frees the chevron's space, so the value text can use that width.
        nextIcon.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);
    }
}
