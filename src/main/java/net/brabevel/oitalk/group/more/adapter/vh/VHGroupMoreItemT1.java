/*
 * Row holder for items that show only a label: it sets the GroupMoreItem's label text and leaves
 * the value and the enabled and paused flags unused. A tap on the row passes the holder's absolute
 * adapter position to the listener when one is set.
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

public class VHGroupMoreItemT1 extends BaseViewHolder<GroupMoreItem, OnRecyclerItemClickListener> {
    private TextView label;

    public VHGroupMoreItemT1(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        label = (TextView)findViewById(R.id.tv_label);

        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
        // With no listener the tap does nothing; the position, not the item, is reported.
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(GroupMoreItem item, @NonNull List<Object> payloads) {
        label.setText(item.getLabel());
    }
}
