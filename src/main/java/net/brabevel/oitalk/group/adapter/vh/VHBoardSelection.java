/*
 * Binds a selectable board row with the board's name and a checkbox that is visible only while the
 * item is checked, so unchecked rows show no box at all. Tapping the row passes the adapter
 * position to the listener, and this holder never changes item.checked itself.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.BoardItem;

public class VHBoardSelection extends BaseViewHolder<BoardItem, OnRecyclerItemClickListener> {
    private TextView tvLabel;
    private CheckBox checkBox;

    public VHBoardSelection(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        tvLabel = (TextView) findViewById(R.id.tv_label);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        itemView.setOnClickListener(v -> onContainerClick(v));
    }

    private void onContainerClick(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(BoardItem item, @NonNull List<Object> payloads) {
        // The null checks let this holder bind layouts that lack either view.
        if (tvLabel != null) {
            tvLabel.setText(item.name);
        }

        if (checkBox != null) {
            // Visibility and checked state both follow item.checked, so a visible box is always
            // ticked.
            checkBox.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.checked);
        }
    }
}
