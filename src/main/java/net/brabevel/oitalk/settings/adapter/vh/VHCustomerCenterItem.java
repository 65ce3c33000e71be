/*
 * Binds a customer-center row that shows only a label. The layout's value text is hidden, and a
 * tap on the row reports its adapter position to the listener.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.CustomerCenterItem;

public class VHCustomerCenterItem extends BaseViewHolder<CustomerCenterItem, OnRecyclerItemClickListener> {
    private TextView labelView;

    public VHCustomerCenterItem(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        // The layout must contain tv_value as well, since it is hidden without a null check. The
        // holder keeps the same layout on reuse, so hiding it once in the constructor lasts across
        // binds.
        labelView = findViewById(R.id.tv_label);

        // valueView 는 사용하지 않는다.
        findViewById(R.id.tv_value).setVisibility(View.GONE);

        View.OnClickListener clickListener = v -> notifyItemClicked(v);

        itemView.setOnClickListener(clickListener);
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(CustomerCenterItem item, @NonNull List<Object> payloads) {
        if (labelView != null) {
            labelView.setText(item.getLabel());
        }
    }
}
