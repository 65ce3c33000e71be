/*
 * Row holder for a Sender in the sending-number list. The constructor finds the label, value and
 * checkbox views, hides the divider, and sends row clicks to the listener as absolute adapter
 * positions. onBind shows the sender's name, national phone number and checked state.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter.vh;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Sender;

public class VHSender extends BaseViewHolder<Sender, OnRecyclerItemClickListener> {
    private TextView labelView;
    private TextView valueView;
    private CheckBox checkBox;

    public VHSender(View view, OnRecyclerItemClickListener listener) {
        super(view, listener);

        labelView = (TextView) findViewById(R.id.tv_label);
        valueView = (TextView) findViewById(R.id.tv_value);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // The divider is hidden once at construction, and onBind never shows it again.
        findViewById(R.id.v_div).setVisibility(View.GONE);

        view.setOnClickListener(v -> notifyItemClicked(v));
    }

    private void notifyItemClicked(View v) {
        if (getListener() != null) {
            // No listener means the click is dropped; the position may be RecyclerView.NO_POSITION
            // while the row is being removed.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(Sender item, @NonNull List<Object> payloads) {
        labelView.setText(item.name);
        valueView.setText(item.getNationalPhoneNumber());
        // The checked state is reset from the item on every bind, so a recycled row does not keep
        // the previous sender's tick.
        checkBox.setChecked(item.isChecked());
    }
}
