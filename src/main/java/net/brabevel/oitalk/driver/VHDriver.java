/*
 * Binds a DriverItem to a row by showing the string for its resource id and logging it with
 * Debug.trace. A tap on the row reports the holder's absolute adapter position to the click
 * listener, if one is set.
 */
package net.brabevel.oitalk.driver;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;

public class VHDriver extends BaseViewHolder<DriverItem, OnRecyclerItemClickListener> {

    private TextView label;

    public VHDriver(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        label = (TextView) findViewById(R.id.tv_label);
        // The whole row is the click target, not only the label.
        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(DriverItem item, @NonNull List<Object> payloads) {
        Debug.trace("**** DriverItem = " + getString(item.getResId()));
        label.setText(getString(item.getResId()));
    }
}
