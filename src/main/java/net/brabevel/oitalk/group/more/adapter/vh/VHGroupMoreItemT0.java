/*
 * Row holder that shows a GroupMoreItem's label and string value in two text views and mirrors the
 * item's enabled flag on the row view. A tap on the row passes the holder's absolute adapter
 * position to the listener, if one is set, so the receiver looks up the item by index.
 */
package net.brabevel.oitalk.group.more.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.group.more.model.GroupMoreItem;

public class VHGroupMoreItemT0 extends BaseViewHolder<GroupMoreItem, OnRecyclerItemClickListener> {
    private TextView label;
    private TextView value;

    public VHGroupMoreItemT0(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        label = (TextView)findViewById(R.id.tv_label);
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
        // The value is cast to String, so this holder must only be bound to items whose value is a
        // String or null; any other type throws ClassCastException.
        value.setText((String)item.getValue());

        itemView.setEnabled(item.isEnabled());
    }
}
