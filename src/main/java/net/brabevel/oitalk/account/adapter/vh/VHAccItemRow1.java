/*
 * Holder for a plain labelled row of the edit-account list (type 1). It shows a symbol taken from
 * the item's resource id, a label, a string value and an optional next arrow. A tap reports the
 * holder's adapter position through onItemClicked.
 */
package net.brabevel.oitalk.account.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.OnEditAccountRecyclerItemClickListener;
import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;

public class VHAccItemRow1 extends BaseViewHolder<AccItem, OnEditAccountRecyclerItemClickListener> {
    private View symbolView;
    private TextView labelText;
    private TextView valueText;
    private View nextIconView;

    private GlideRequest<Drawable> imageRequest;

    public VHAccItemRow1(View itemView, OnEditAccountRecyclerItemClickListener listener,
                         GlideRequest<Drawable> imageRequest) {
        super(itemView, listener);

        symbolView = findViewById(R.id.v_symbol);
        labelText = findViewById(R.id.tv_label);
        valueText = findViewById(R.id.tv_value);

        nextIconView = findViewById(R.id.v_icon_next);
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
        if (getListener() != null) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound.
            getListener().onItemClicked(getAdapterPosition());
        }
    }

    @Override
    public void onBind(AccItem item, @NonNull List<Object> payload) {
        // The resource is applied as a background, so getResId() must name a drawable or a color.
        symbolView.setBackgroundResource(item.getResId());

        labelText.setText(item.getLabel());

        // A non-null value is cast to String; null shows as empty text.
        String value = item.getValue() != null ? (String) item.getValue() : "";
        valueText.setText(value);

        // The arrow is shown only when isMore() is true and takes no space otherwise.
        nextIconView.setVisibility(item.isMore() ? View.VISIBLE : View.GONE);

        // Touches on a disabled item view do not fire its click listener, so disabled items report
        // no clicks.
        itemView.setEnabled(item.isEnabled());
    }
}
