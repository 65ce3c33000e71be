/*
 * Holder for a text-only row (type 3) whose label color comes from the item. Only the item with
 * the IDENTITY id shows a value. A stored value counts as certified and is shown plainly, while an
 * empty one is replaced by a prompt string on a bordered background. Every row sets its more icon
 * and its enabled state from the item.
 */
package net.brabevel.oitalk.account.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.OnEditAccountRecyclerItemClickListener;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;

public class VHAccItemRow3 extends BaseViewHolder<AccItem, OnEditAccountRecyclerItemClickListener> {
    private TextView labelText;
    private TextView valueText;
    private View iconView;

    public VHAccItemRow3(View itemView, OnEditAccountRecyclerItemClickListener listener) {
        super(itemView, listener);
        labelText = findViewById(R.id.tv_label);
        valueText = findViewById(R.id.tv_value);

        iconView = findViewById(R.id.v_icon);

        itemView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View v) {
        if (getListener() != null) {
            // Unlike the other rows, this one reports getAbsoluteAdapterPosition(), the position
            // in the RecyclerView's outermost adapter, which differs from the inner position when
            // a sectioned adapter inserts headers.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(AccItem item, @NonNull List<Object> payload) {
        labelText.setText(item.getLabel());
        // getColorId() must be a color resource id, which is resolved through the holder's
        // context.
        labelText.setTextColor(ContextCompat.getColor(getContext(), item.getColorId()));

        String value;
        if (item.getId() == AccItem._ID.IDENTITY) {
            boolean isCertified;
            value = item.getValue() != null ? (String) item.getValue() : "";
            // An empty or null value means the identity row is not certified, so the prompt text
            // is shown in its place.
            if (Utils.isEmpty(value)) {
                isCertified = false;
                value = getString(R.string.label_user_identification_certify);
            } else {
                isCertified = true;
            }

            // For example, an empty value gives the prompt on the bordered background, while any
            // stored value gives plain text on a transparent background.
            int res = isCertified ? R.color.color_transparent : R.drawable.btn_cert_border_rect;
            valueText.setBackgroundResource(res);
        } else {
            // only the identity row shows a value
            value = "";
            valueText.setBackgroundResource(R.color.color_transparent);
        }

        valueText.setText(value);

        // The icon is shown only for items with isMore() true.
        iconView.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);

        itemView.setEnabled(item.isEnabled());
    }
}
