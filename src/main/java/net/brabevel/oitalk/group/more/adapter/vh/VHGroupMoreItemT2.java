/*
 * Row holder that shows a GroupMoreItem's label and string value, plus a secondary label that is
 * shown or hidden from the value and the item's paused flag. A tap on the row passes the holder's
 * absolute adapter position to the listener when one is set.
 */
package net.brabevel.oitalk.group.more.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.group.more.model.GroupMoreItem;

public class VHGroupMoreItemT2 extends BaseViewHolder<GroupMoreItem, OnRecyclerItemClickListener> {
    private TextView label;
    private TextView secondaryLabel;
    private TextView value;

    public VHGroupMoreItemT2(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        label = (TextView)findViewById(R.id.tv_label);
        secondaryLabel = (TextView)findViewById(R.id.tv_label1);
        value = (TextView)findViewById(R.id.tv_value);

        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(GroupMoreItem item, @NonNull List<Object> payloads) {
        label.setText(item.getLabel());

        // The value must be a String or null, or this cast throws ClassCastException.
        String str = (String)item.getValue();
        // The secondary label shows only for a non-empty value on an unpaused item; for example a
        // formatted phone number with paused false shows it, while an empty string or a paused
        // item hides it with GONE, so it takes no layout space.
        secondaryLabel.setVisibility((!Utils.isEmpty(str) && !item.isPaused()) ? View.VISIBLE : View.GONE);
        value.setText(str);
    }
}
