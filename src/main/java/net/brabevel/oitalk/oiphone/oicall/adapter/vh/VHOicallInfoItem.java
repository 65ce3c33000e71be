/*
 * Row holder for the basic OicallInfoItem layout. The constructor looks up the label, value and
 * next-icon views once and sends a click anywhere on the row to the listener. onBind then refills
 * those views from the item each time the holder is reused.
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

public class VHOicallInfoItem extends BaseViewHolder<OicallInfoItem, OnRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;
    private View moreIconView;

    public VHOicallInfoItem(View view, OnRecyclerItemClickListener listener) {
        super(view, listener);

        labelView = (TextView) findViewById(R.id.tv_label);
        valueView = (TextView) findViewById(R.id.tv_value);
        moreIconView = findViewById(R.id.v_icon_next);

        view.setOnClickListener(v -> notifyItemClicked(v));
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null) {
            // Skipped when no listener was given; the position can be RecyclerView.NO_POSITION
            // (-1) if the row is being removed.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(OicallInfoItem item, @NonNull List<Object> payloads) {
        labelView.setText(item.getLabel());
        // The value is not typed as String; only String values are shown, and any other type or
        // null leaves the text empty.
        valueView.setText(item.getValue() instanceof String ? (String) item.getValue() : "");
        moreIconView.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);
        // The enabled state is set on every bind because holders are reused between items with
        // different states.
        itemView.setEnabled(item.isEnabled());
    }
}
