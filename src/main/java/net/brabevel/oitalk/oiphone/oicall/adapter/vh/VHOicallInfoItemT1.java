/*
 * Row holder for the second OicallInfoItem layout, which adds a sub-label next to the label. Views
 * are looked up once in the constructor, and a row click sends the holder's absolute adapter
 * position to the listener. onBind copies label, sub-label, value and enabled state from the item.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoItem;

public class VHOicallInfoItemT1 extends BaseViewHolder<OicallInfoItem, OnRecyclerItemClickListener> {
    private TextView labelView;
    private TextView subLabelView;
    private TextView valueView;

    public VHOicallInfoItemT1(View view, OnRecyclerItemClickListener listener) {
        super(view, listener);

        labelView = (TextView) findViewById(R.id.tv_label);
        subLabelView = (TextView) findViewById(R.id.tv_label1);
        valueView = (TextView) findViewById(R.id.tv_value);

        view.setOnClickListener(v -> notifyItemClicked(v));
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null) {
            // Clicks are dropped when there is no listener; the position may be
            // RecyclerView.NO_POSITION while the row is being removed.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(OicallInfoItem item, @NonNull List<Object> payloads) {
        labelView.setText(item.getLabel());
        subLabelView.setText(item.getSubLabel());
        // Non-String values, including null, leave the value text empty.
        valueView.setText(item.getValue() instanceof String ? (String) item.getValue() : "");
        // Reset on every bind so a recycled row does not keep the previous item's enabled state.
        itemView.setEnabled(item.isEnabled());
    }
}
