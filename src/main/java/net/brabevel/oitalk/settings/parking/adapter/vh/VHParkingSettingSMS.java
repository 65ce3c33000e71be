/*
 * Renders the SMS registration button of the parking settings from a ParkingSMS value. When the
 * state is non-empty, the button is disabled and styled by that state: OK, in progress, or
 * rejected, each with its own background and label. Otherwise it is a selector button with a
 * chevron, the register label, and an enabled flag taken from the value. Button clicks report the
 * adapter position to the listener.
 */
package net.brabevel.oitalk.settings.parking.adapter.vh;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class VHParkingSettingSMS extends BaseViewHolder<ParkingSettingItem, OnRecyclerItemClickListener> {
    private TextView button;

    public VHParkingSettingSMS(@NonNull View itemView, OnRecyclerItemClickListener clickCallback) {
        super(itemView, clickCallback);

        button = findViewById(R.id.tv_btn);
        button.setOnClickListener(this::notifyItemClicked);
    }

    /**
     * isOK is checked before isProgress, so a state matching both gets the OK background. A state
     * that is neither gets the type2 background, and null gets the transparent one.
     */
    private int backgroundFor(ParkingSMS item) {
        if (item == null)
            return R.drawable.rounded_fill_rect_transparent;
        else if (item.isOK())
            return R.drawable.rounded_fill_rect_type0;
        else if (item.isProgress())
            return R.drawable.rounded_fill_rect_type1;

        return R.drawable.rounded_fill_rect_type2;
    }

    private String textFor(ParkingSMS item) {
        // A null item, or an item with an empty car number, gets the register label whatever its
        // state. Otherwise the label follows the same OK, progress, reject order as the
        // background.
        int resId = (item != null && !Utils.isEmpty(item.car_num)) ? ((item.isOK()) ? R.string.label_parking_sms_ok :
                ((item.isProgress()) ? R.string.label_parking_sms_progress : R.string.label_parking_sms_reject)) : R.string.label_parking_sms_regist;

        return getString(resId);
    }

    private int colorFor(ParkingSMS item) {
        // -1 marks no color; onBind only calls this with a non-null item, so the color resource
        // branch is the one used.
        return (item != null) ? R.color.color_text_type85 : -1;
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) return;

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(ParkingSettingItem item, @NonNull List<Object> payloads) {
        ParkingSMS parkingSMS = (item.getValue() != null) ? (ParkingSMS)item.getValue() : null;

        if (parkingSMS != null && !Utils.isEmpty(parkingSMS.state)) {
            button.setEnabled(false);
            button.setText(textFor(parkingSMS));
            // Clearing the compound drawables removes the chevron that a recycled holder may carry
            // from the other branch.
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            button.setBackgroundResource(backgroundFor(parkingSMS));
            button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            button.setTextColor(ContextCompat.getColor(getContext(), colorFor(parkingSMS)));
        } else {
            button.setText(textFor(null));
            button.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            button.setBackgroundResource(R.drawable.rounded_fill_rect_selector);
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(
                    getContext(), R.drawable.icon_chevron_right_selector), null
            );
            button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_selector_type0));
            button.setEnabled(parkingSMS.enabled);
        }
    }
}
