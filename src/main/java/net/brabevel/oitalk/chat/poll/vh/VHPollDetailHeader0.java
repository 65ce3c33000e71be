/*
 * Binds the header row of the poll detail list, showing the name and date that the PollDetailItem
 * carries; it adds no click handling of its own.
 */
package net.brabevel.oitalk.chat.poll.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.chat.poll.OnPollDetailRecyclerItemClickListener;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;

public class VHPollDetailHeader0 extends BaseViewHolder<PollDetailItem, OnPollDetailRecyclerItemClickListener> {
    private final TextView nameText;
    private final TextView dateText;

    public VHPollDetailHeader0(View view, OnPollDetailRecyclerItemClickListener listener) {
        super(view, listener);
        nameText = (TextView) findViewById(R.id.tv_name);
        dateText = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    public void onBind(PollDetailItem detail, @NonNull List<Object> payloads) {
        // Both texts are set from the item on every bind, so a recycled holder does not keep an
        // earlier poll's name or date.
        nameText.setText(detail.getName());
        dateText.setText(detail.getDate());
    }
}
