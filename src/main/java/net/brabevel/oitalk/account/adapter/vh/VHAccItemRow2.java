/*
 * Holder for a labelled row with an extra description line (type 2). The symbol, label, value and
 * next arrow sit inside a nested item container and are bound the same way as in the plain row.
 * The description lies outside that container and is hidden when empty. A tap reports the adapter
 * position through onItemClicked.
 */
package net.brabevel.oitalk.account.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.OnEditAccountRecyclerItemClickListener;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;

public class VHAccItemRow2 extends BaseViewHolder<AccItem, OnEditAccountRecyclerItemClickListener> {
    private View symbolView;
    private TextView labelText;
    private TextView valueText;
    private View nextIconView;

    private TextView descText;

    private GlideRequest<Drawable> imageRequest;

    public VHAccItemRow2(View itemView, OnEditAccountRecyclerItemClickListener listener,
                         GlideRequest<Drawable> imageRequest) {
        super(itemView, listener);

        // Child views are looked up inside the container, so ids such as tv_label resolve to the
        // views in this block even if the layout uses them elsewhere.
        View itemContainer = findViewById(R.id.v_item_container);
        symbolView = itemContainer.findViewById(R.id.v_symbol);
        labelText = itemContainer.findViewById(R.id.tv_label);
        valueText = itemContainer.findViewById(R.id.tv_value);

        nextIconView = itemContainer.findViewById(R.id.v_icon_next);

        // The description is searched from the whole item view, not from the container.
        descText = findViewById(R.id.tv_desc);
        this.imageRequest = imageRequest;

        itemView.setOnClickListener(this::onItemClick);
    }

    private void loadIcon(ImageView iconView, int res) {
        imageRequest
                .clone()
                .load(Integer.valueOf(res))
                .into(iconView);
    }

    private void onItemClick(View v) {
        // The listener is optional, and clicks are ignored without one.
        if (getListener() != null) {
            getListener().onItemClicked(getAdapterPosition());
        }
    }

    @Override
    public void onBind(AccItem item, @NonNull List<Object> payload) {
        symbolView.setBackgroundResource(item.getResId());

        labelText.setText(item.getLabel());

        // A non-null value is cast to String, so this row type must carry string values; null
        // shows as empty text.
        String value = item.getValue() != null ? (String) item.getValue() : "";
        valueText.setText(value);

        nextIconView.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);

        // The text is always set, and then a null or empty description is collapsed with GONE so
        // that the row loses that line's space.
        String desc = item.getDesc();
        descText.setText(desc);
        descText.setVisibility(Utils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }
}
