/*
 * Holder for one email search result; it shows the Email's email field and sets no click handler
 * of its own.
 */
package net.brabevel.oitalk.account.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Email;

public class VHFindEmailResultItem extends BaseViewHolder<Email, OnRecyclerItemClickListener> {
    private TextView emailText;

    public VHFindEmailResultItem(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        emailText = findViewById(R.id.tv_email);
    }

    @Override
    public void onBind(Email item, @NonNull List<Object> payload) {
        // The text is replaced on every bind, so a recycled holder shows the new address; payloads
        // are ignored.
        emailText.setText(item.email);
    }
}
